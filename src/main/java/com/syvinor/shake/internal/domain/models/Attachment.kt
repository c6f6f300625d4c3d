package com.syvinor.shake.internal.domain.models

/** A file attached to the ticket being written. */
data class Attachment(val id: String)
