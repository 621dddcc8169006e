package com.almenia.merobusiness;

public class GlobalVariable {
    public  static  String url="http://listings.example/api/";
}
