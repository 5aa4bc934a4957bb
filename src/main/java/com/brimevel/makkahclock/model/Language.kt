/*
 * A two-value enum that tells English content from Arabic.
 */
package com.brimevel.makkahclock.model

enum class Language() {
    ENGLISH,
    ARABIC;
}
