package com.galrolix.cardgame.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shares lazily created Gson instances instead of building a new one for each use.
 * 
 */
public class GSonBuilderHelper
{
   static Gson gson;
   
   public static Gson getGSON()
   {
      if( gson == null )
         gson = new GsonBuilder().create();
      return gson;
   }
   
   static Gson customGson;
   
   public static Gson getCustomGSON()
   {
      if( customGson == null )
      {
         GsonBuilder gsonBuilder = new GsonBuilder();
         gsonBuilder.registerTypeAdapter( Boolean.TYPE, new BooleanSerializer() );
         customGson = gsonBuilder.create();
      }
      return customGson;
   }
}
