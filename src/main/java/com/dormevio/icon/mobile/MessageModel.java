/*
 * Declares an empty public class with no fields or methods.
 */
package com.dormevio.icon.mobile;

public class MessageModel {
}
