/*
 * A UniqueResource that records its time to live and the absolute moment it runs out; the TTL
 * store uses that moment to schedule the file's deletion.
 */
package COM.elrolix.web.upload.temp;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.webservices.CharacterCase;

/**
 * A temporary file that is deleted once its time to live has passed.
 */
public class TTLUniqueResource extends UniqueResource<Long> {

	private final Long ttl_;
	private final long expires_;

	/**
	 * @param nTTL time to live in milliseconds, counted from now
	 */
	public TTLUniqueResource(StorageNamespace<Long> namespace, String sName, long nID, Long nTTL) {
		super(namespace, sName, nID);
		ttl_ = nTTL;
		// Fixed at construction: a TTL of 1800000 made at time t expires at t + 1800000 ms. A null
		// TTL fails here when it is unboxed.
		expires_ = System.currentTimeMillis() + nTTL.longValue();
	}

	/** Time to live in milliseconds. */
	@CharCase(CharacterCase.LowerCase)
	public Long getTTL() {
		return ttl_;
	}

	long expiresAt() {
		return expires_;
	}
}
