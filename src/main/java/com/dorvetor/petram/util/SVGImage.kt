package com.dorvetor.petram.util

import android.graphics.Color

// Small inline SVG illustrations tinted with a theme colour ("#RRGGBB" or "#AARRGGBB").
object SVGImage {

    // A person with a "+" badge, for the sign-up screens
    fun signupSVG(color: String): String {
        val fill = svgColor(color)
        return """
            <svg xmlns="http://www.w3.org/2000/svg" width="200" height="160" viewBox="0 0 200 160">
              <circle cx="100" cy="80" r="72" fill="$fill" fill-opacity="0.15"/>
              <circle cx="100" cy="60" r="24" fill="$fill"/>
              <path d="M56 132 C56 106 76 92 100 92 C124 92 144 106 144 132 Z" fill="$fill"/>
              <circle cx="146" cy="48" r="16" fill="#FFFFFF" stroke="$fill" stroke-width="4"/>
              <path d="M146 40 V56 M138 48 H154" stroke="$fill" stroke-width="4" stroke-linecap="round"/>
            </svg>
        """.trimIndent()
    }

    // A magnifying glass over an ID card, for the account lookup screen
    fun lookupSVG(color: String): String {
        val fill = svgColor(color)
        return """
            <svg xmlns="http://www.w3.org/2000/svg" width="200" height="160" viewBox="0 0 200 160">
              <circle cx="100" cy="80" r="72" fill="$fill" fill-opacity="0.15"/>
              <rect x="40" y="44" width="100" height="66" rx="8" fill="#FFFFFF" stroke="$fill" stroke-width="4"/>
              <circle cx="66" cy="68" r="10" fill="$fill"/>
              <path d="M52 98 C52 88 58 83 66 83 C74 83 80 88 80 98 Z" fill="$fill"/>
              <path d="M92 64 H124 M92 78 H116" stroke="$fill" stroke-width="4" stroke-linecap="round"/>
              <circle cx="132" cy="100" r="20" fill="#FFFFFF" fill-opacity="0.6" stroke="$fill" stroke-width="6"/>
              <path d="M146 114 L162 130" stroke="$fill" stroke-width="8" stroke-linecap="round"/>
            </svg>
        """.trimIndent()
    }

    // SVG reads 8-digit hex as #RRGGBBAA, so pass the colour on as #RRGGBB
    private fun svgColor(color: String): String {
        return String.format("#%06X", Color.parseColor(color) and 0xFFFFFF)
    }
}
