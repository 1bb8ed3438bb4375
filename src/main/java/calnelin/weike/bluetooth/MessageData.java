package calnelin.weike.bluetooth;

/**
 * The payload of a status report (what 1) from pens below level 3; it carries no data.
 */
final class MessageData {
}
