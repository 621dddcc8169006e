/*
 * Holds the base address that each service call above appends an endpoint name to.
 */
package com.almenia.merobusiness;

public class GlobalVariable {
    public  static  String url="https://listings.example/api/";
}
