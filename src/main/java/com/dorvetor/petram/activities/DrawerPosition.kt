/*
 * Lists the six drawer positions, from Home through LoginLogout.
 */
package com.dorvetor.petram.activities

enum class DrawerPosition {
    Home, Inbox, Assignments, DynamicMenu, Settings, LoginLogout
}
