// Stands in for the core server client API class FMEPasswordReset: the settings of the password-reset e-mail.
package COM.elrolix.fmeserver.api;

public class FMEPasswordReset implements IFMEPasswordReset {
	private String publicUrl_;
	private String emailSubject_;

	public String getPublicUrl() {
		return publicUrl_;
	}

	public void setPublicUrl(String publicUrl) {
		publicUrl_ = publicUrl;
	}

	public String getEmailSubject() {
		return emailSubject_;
	}

	public void setEmailSubject(String emailSubject) {
		emailSubject_ = emailSubject;
	}
}
