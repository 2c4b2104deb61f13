package com.galnetor.myapplication;

/**
 * Static container class for holding a reference to the developer key.
 */
public class DeveloperKey {

    /**
     * A compile-time constant, so referencing classes embed its value when compiled.
     */
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";

}
