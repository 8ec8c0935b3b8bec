/*
 * Unchecked; its message is the server's messages joined by newlines, and getMessages returns an
 * immutable copy made at construction, unaffected by later changes to the argument.
 */
package com.dormevio.icon.mobile.common;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * A server-side failure, carrying the server's messages.
 */
public class ServerException extends RuntimeException
{
    private final Collection<String> messages;

    public ServerException(Collection<String> messages)
    {
        super(Joiner.on("\n").join(messages));
        this.messages = ImmutableList.copyOf(messages);
    }

    public Collection<String> getMessages()
    {
        return messages;
    }
}
