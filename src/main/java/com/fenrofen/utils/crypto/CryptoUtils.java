package com.fenrofen.utils.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;

public class CryptoUtils {

    /**
     * Element-wise XOR of two equal-length arrays; different lengths throw
     * IllegalArgumentException before anything is allocated.
     */
    public static byte[] xor( byte[] l, byte[] r ) {

        int len = l.length;

        if ( len != r.length ) {
            throw new IllegalArgumentException( "Length must be the same for the two arguments" );
        }

        byte[] ret = new byte[ len ];

        for ( int i = 0; i < len; i++ ) {
            ret[ i ] = (byte) ( l[ i ] ^ r[ i ] );
        }

        return ret;

    }

    public static int[] xor( int[] l, int[] r ) {

        int len = l.length;

        if ( len != r.length ) {
            throw new IllegalArgumentException( "Length must be the same for the two arguments" );
        }

        int[] ret = new int[ len ];

        for ( int i = 0; i < len; i++ ) {
            ret[ i ] = l[ i ] ^ r[ i ];
        }

        return ret;

    }

    public static String obfuscate( String pwd, byte[] salt ) {

        byte[] bytes = pwd.getBytes();

        return Base64.encodeToString(
            xor( pad( salt, bytes.length ), bytes ),
            Base64.NO_WRAP
        );

    }

    public static String deofbuscate( String base64, byte[] salt ) {

        byte[] enc = Base64.decode( base64, Base64.NO_WRAP );

        return new String( xor( pad( salt, enc.length ), enc ) );

    }

    /**
     * Repeats the pattern until it fills an array of the given length.
     */
    private static byte[] pad( byte[] pattern, int len ) {

        byte[] ret = new byte[ len ];

        // Example: a 3-byte pattern and len 7 copy 3 bytes at 0, 3 bytes at 3 and min(3, 1) = 1
        // byte at 6.
        for ( int i = 0; i < len; i += pattern.length ) {
            System.arraycopy(
                pattern, 0, ret, i, Math.min( pattern.length, len - i )
            );
        }

        return ret;

    }

    public static final Random random = new Random();

    public static final String ALPHANUM_SYMBOLS = "0123456789abcdef";

    public static String getFastInsecureRandomAlphanumeric( int length ) {
        return getFastInsecureRandomString( length, ALPHANUM_SYMBOLS );
    }

    public static String getFastInsecureRandomString( int length, String symbols ) {

        if ( length < 1 ) {
            throw new IllegalArgumentException( "Length must be at least 1" );
        }

        if ( TextUtils.isEmpty( symbols ) ) {
            throw new IllegalArgumentException( "A valid symbol list must be provided" );
        }

        char[] buffer = new char[ length ];

        for ( int idx = 0; idx < buffer.length; idx++ ) {
            // Each character is an independent uniform pick, so with the 16 hex symbols every
            // position is one of 0-9 or a-f.
            buffer[ idx ] = symbols.charAt( random.nextInt( symbols.length() ) );
        }

        return new String( buffer );

    }

}
