/*
 * Holds a user's credential plus an optional extra object and keeps the signed-in user in an
 * HttpSession. setCurrentUser and getCurrentUser share one attribute key, the class name, so any
 * code reading that attribute sees the same object. Equality and hashing cover both the credential
 * and the extra value.
 */
package COM.elrolix.webservices.security;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public class FMEServerUser implements Serializable {
	private static final long serialVersionUID = 3457015975461783580L;

	private Credential credential_;
	
	private final Object extra_;
	
	public FMEServerUser(HTTPBasicAuthentication auth) {
		this(auth.getUsername(),auth.getPassword());
	}
	public FMEServerUser(String sName, String sPassword) {
		this(sName,sPassword,null);
	}
	
	public FMEServerUser(String sName,String sPassword,Object oExtra) {
		this(new BasicCredential(sName,sPassword),oExtra);
	}

	public FMEServerUser(Credential credential) {
		this(credential,null);
	}
	
	public FMEServerUser(Credential credential, Object oExtra) {
		credential_ = credential;
		extra_ = oExtra; 
	}

	/**
	 * Rebuilds the credential under the given identity, keeping the password for a BasicCredential
	 * or the token for a TokenCredential. Any other credential type, or null, leaves credential_
	 * null.
	 */
	public FMEServerUser(String identity, Credential credential) {
		String sPassword = null;
		if (credential instanceof BasicCredential) {
			sPassword = ((BasicCredential)credential).password();
			this.credential_ = new BasicCredential(identity,sPassword);
		} else if (credential instanceof TokenCredential) {
			this.credential_ = new TokenCredential(identity,((TokenCredential)credential).token(),null);
		}
		this.extra_ = null;
	}

	public String getUsername() {
		// A null credential yields an empty name rather than null.
		return credential_ == null ? "" : credential_.username();
	}
	
	public Credential getCredential() {
		return credential_;
	}
	
	public Object getExtra() {
		return extra_;
	}

	public String getDisplayName() {
		return getUsername();
	}

	public void setPassword(String sPassword) {
		if (credential_ != null) {
			// Only a BasicCredential carries a password; other credential types are left
			// unchanged.
			if (credential_ instanceof BasicCredential) {
				((BasicCredential)credential_).setPassword(sPassword);
			}
		}
	}

	public static void setCurrentUser(HttpSession sess, FMEServerUser u) {
		sess.setAttribute(FMEServerUser.class.getName(), u);
	}

	public static FMEServerUser getCurrentUser(HttpSession sess) {
		// A null session returns null, so callers can pass getSession(false) directly.
		return sess == null ? null : (FMEServerUser)sess.getAttribute(FMEServerUser.class.getName());
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + hashCode(extra_);
		result = prime * result + hashCode(credential_);
		return result;
	}
	private static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FMEServerUser other = (FMEServerUser) obj;
		return equals(extra_, other.extra_) 
				   && equals(credential_,other.credential_);
	}
	/**
	 * Two nulls count as equal; a null paired with a non-null value does not.
	 */
	private static <T> boolean equals(T o1, T o2) {
		return o1 == null ? o1 == o2 : o1.equals(o2);
	}
}
