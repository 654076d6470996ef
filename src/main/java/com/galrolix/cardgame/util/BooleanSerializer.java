package com.galrolix.cardgame.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a boolean as the number 1 (true) or 0 (false). Only serializing is handled, so reading
 * such a number back into a boolean needs its own deserializer.
 */
public class BooleanSerializer implements JsonSerializer<Boolean>
{
   @Override
   public JsonElement serialize( Boolean src, Type typeOfSrc, JsonSerializationContext context )
   {
      return new JsonPrimitive( src ? 1 : 0 );
   }
}
