/*
 * Localized strings for this package: the static block calls NLS.initializeMessages, which fills
 * each public static String field from the bundle, matching field names to keys. Fields must stay
 * public, static and non-final.
 */
package com.quanelia.eclipse.compatibility.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the compatibility preferences package.
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle, resolved on the class path, so moving or renaming the
     * file needs this updated.
     */
    private static final String BUNDLE_NAME = "com.quanelia.eclipse.compatibility.preferences.messages"; //$NON-NLS-1$

    public static String Base64_copyright;
    public static String Base64_exception_message_internal_error;
    public static String Encoder_copyright;
    public static String Encoder_exception_message_unknown_option;
    public static String Encoder_exception_message_arguement_pairs;
    public static String Encoder_exception_message_text_wrong_length;
    public static String Encoder_exception_message_text_illegal_value;
    public static String Encoder_exception_message_text_not_encoded;
    public static String Encoder_exception_message_text_already_encoded;
    
    private Messages(){
	    // Prevent instantiation of this class
    }

    static{
      // load message values from bundle file 
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }    

}
