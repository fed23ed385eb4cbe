/*
 * Names the two assignment lists an adapter can show: active or completed.
 */
package com.dorvetor.petram.adapters

enum class AssignmentType { Active, Completed }
