/*
 * Subclassing keeps the ArrayList<Message> type argument at runtime for Gson deserialization.
 */
package com.dorvetor.petram

import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.Message

class MessagesTypeToken : TypeToken<ArrayList<Message>>()
