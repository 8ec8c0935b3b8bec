/*
 * Gives the web layer a tagged logger: tag returns a Tree that keeps the tag and hands debug and
 * warning calls, with their format arguments, to Logger.
 */
package com.dormevio.icon.mobile.logging;

import com.dormevio.icon.mobile.common.Logger;

/**
 * A tagged logging facade for com.dormevio.web, handing on to the app's Logger.
 */
public final class Timber
{
    private Timber()
    {
    }

    public static Tree tag(String tag)
    {
        return new Tree(tag);
    }

    /**
     * Immutable; each tag call makes a new Tree.
     */
    public static final class Tree
    {
        private final String tag;

        private Tree(String tag)
        {
            this.tag = tag;
        }

        public void d(String message, Object... args)
        {
            Logger.debug(tag, message, args);
        }

        public void w(String message, Object... args)
        {
            Logger.warn(tag, message, args);
        }
    }
}
