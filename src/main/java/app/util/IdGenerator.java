/*
 * Gives out random UUIDs as 32 hex characters with the dashes removed, from one shared instance.
 */
package app.util;

import java.util.UUID;

/** Unique ids for file names. */
public final class IdGenerator {
    private static final IdGenerator INSTANCE = new IdGenerator();

    private IdGenerator() {
    }

    public static IdGenerator getInstance() {
        return INSTANCE;
    }

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
