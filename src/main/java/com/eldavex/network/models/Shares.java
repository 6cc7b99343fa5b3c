package com.eldavex.network.models;

import java.util.List;

/**
 * Base for models that carry a list of Share. shares has no initializer, so it is null until a
 * subclass or caller assigns it.
 */
public abstract class Shares {
     /**
     * shares is the {@link List} of {@link Share} that the calling class is associated with.
     */
    public List<Share> shares;
     /**
     * @param isPublic a given boolean value.
     * @return if the {@link #shares} currently have been shared with the public.
     */
    public abstract boolean isSharedWithPublic(boolean isPublic);

    public abstract String getShareableString();

    public abstract int getShareableId();
}
