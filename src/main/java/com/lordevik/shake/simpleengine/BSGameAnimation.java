package com.lordevik.shake.simpleengine;

/** A note's animation. */
public class BSGameAnimation {
}
