package remote;

/**
 * The record type that the ipc interfaces pass; they have no caller, so it holds nothing.
 */
public class ParcelableRecord {
}
