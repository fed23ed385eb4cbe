/*
 * Enumerates component kinds; Unknown is the first constant, so its ordinal is zero.
 */
package com.dorvetor.petram.models

enum class ComponentType {
    Unknown, Carousel, CarouselItem, Email, File, HTML, Image, Link, Markdown, MenuChildren, Onboarding, Phone, Section, Video, Contact, CalendarEvent, Inbox, Card, Analytics, Map
}
