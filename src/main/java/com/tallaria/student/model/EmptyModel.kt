/*
 * Declares an empty class with no state or behavior of its own.
 */
package com.tallaria.student.model

class EmptyModel
