package com.dormevio.icon.mobile.common;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;

/** A runtime exception describing an authentication failure. */
public class AuthenticationException extends RuntimeException
{
	/** The messages */
	private Collection<String> _messages;
	
	/** Creates a new authentication exception. */
	public AuthenticationException(String message)
	{
		// A single message becomes a one-element list.
		this(Collections.singletonList(message));
	}
	
	/** Creates a new authentication exception. */
	public AuthenticationException(Collection<String> messages)
	{
		// The messages are joined with newlines. For example, ["a", "b"] gives "a\nb". A null
		// element throws NullPointerException.
		super(Joiner.on("\n").join(messages));
		// Stores an immutable copy, so later changes to the caller's collection do not show here.
		_messages = ImmutableList.copyOf(messages);
	}
		
	/** Gets the messages */
	public Collection<String> getMessages()
	{
		return _messages;
	}
}
