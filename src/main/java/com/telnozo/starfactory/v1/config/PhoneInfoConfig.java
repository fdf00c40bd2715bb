package com.telnozo.starfactory.v1.config;

/**
 * Session values of the phone: the sign-in token.
 */
public class PhoneInfoConfig {

    public static String token;
}
