/*
 * Fixed set of eight link target kinds, as enum constants.
 */
package com.dorvetor.petram.models.components

enum class LinkType {
    Web,
    Menu,
    Page,
    RSS,
    SSO,
    Action,
    Survey,
    Assignment
}
