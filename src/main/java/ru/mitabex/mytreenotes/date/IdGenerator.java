package ru.mitabex.mytreenotes.date;

import java.util.UUID;

/**
 * Creates note ids: the 36-character UUID text that links (mtn:), the sync and the back stack
 * expect.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String generateId() {
        return newId();
    }
}
