/*
 * Immutable file path and name, equal when both fields match.
 */
package com.solnero.baselibrary.model.localbean

data class FileEntity(val path: String, val name: String)
