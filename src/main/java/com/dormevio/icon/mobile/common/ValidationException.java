/*
 * Unchecked exception that carries one or more validation messages. getMessage returns them joined
 * by newlines, and getMessages returns an immutable copy, so later changes to the caller's
 * collection don't show.
 */
package com.dormevio.icon.mobile.common;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;

public class ValidationException extends RuntimeException {
    private final Collection<String> _messages;

    public ValidationException(String message) {
        this(Collections.singletonList(message));
    }

    public ValidationException(Collection<String> messages) {
        super(Joiner.on("\n").join(messages));
        _messages = ImmutableList.copyOf(messages);
    }

    public Collection<String> getMessages() {
        return _messages;
    }
}
