/*
 * WebFormatReader reads a key only when its property allows Writable.
 */
package COM.elrolix.web.marshaling.def;

/**
 * The side of a property: Readable properties are written to responses,
 * Writable ones are read from request entities (and shown in request examples).
 */
public enum AccessType {
	Readable,
	Writable
}
