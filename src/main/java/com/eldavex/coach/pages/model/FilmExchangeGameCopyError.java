/*
 * Plain public-field holder for an error code plus separate internal and user-facing messages,
 * with no behavior.
 */
package com.eldavex.coach.pages.model;

public class FilmExchangeGameCopyError {
    public String errorCode;
    public String internalMessage;
    public String userMessage;
}
