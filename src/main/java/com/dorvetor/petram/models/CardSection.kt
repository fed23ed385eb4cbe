/*
 * Holds a titled list of items; it is Serializable, so each item must be too.
 */
package com.dorvetor.petram.models

import java.io.Serializable

class CardSection(val title: String, val items: List<CardSectionItem>): Serializable
