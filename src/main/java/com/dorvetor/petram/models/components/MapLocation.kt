/*
 * Immutable latitude and longitude pair, both stored as Double values.
 */
package com.dorvetor.petram.models.components

class MapLocation(val lat: Double, val lng: Double)
