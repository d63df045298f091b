// Stand-in for the host platform: a transaction; the in-memory store has no rollback, so a mark changes nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
