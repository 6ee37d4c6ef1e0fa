/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tallaria.student.model

class BottomModel
