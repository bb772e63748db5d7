/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.lordevik.shake.simplegl;

public class dGLTexture {
}
