// Stands in for the core server: version control of repository items.
package COM.elrolix.fmeserver.standin.versioncontrol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEVersionControl;
import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEVersionControl;
import COM.elrolix.fmeserver.api.IFMEVersionControlManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Local version control of repository items, once enabled: a commit stores a copy of the item's
 * file under a SHA-1 of the commit (repository, item, parent, time and content), with its message
 * (by default "Update repository/item") and committer. Commits are listed newest first, filtered by
 * COMMIT_REPOSITORY and COMMIT_REPOSITORY_ITEM and paged by COMMIT_LIMIT. There is no remote here:
 * pushing and fetching are refused (UNPROCESSABLE_REQUEST without a remote URL, COMMUNICATION
 * with one). A reset disables version control and drops the remote and all commits.
 */
public class StandInVersionControlManager implements IFMEVersionControlManager {
	private final StandInSession session_;

	public StandInVersionControlManager(StandInSession session) {
		session_ = session;
	}

	private static VersionControlStore store() {
		return StandInState.get().getStore(VersionControlStore.class, VersionControlStore::new);
	}

	public void commitItem(String repositoryName, String itemName, String commitMessage) throws FMEServerException {
		String user = Records.user(session_);
		Records.name(repositoryName, "repository");
		Records.name(itemName, "item");
		VersionControlStore store = store();
		synchronized (store) {
			if (!store.enabled_) {
				throw Records.unprocessable("Version control is not enabled");
			}
			IFMERepository repository = StandInSession.internal().getRepositoryManager().getRepository(repositoryName);
			File folder = new File(VersionControlStore.folder(), "work");
			File work = new File(folder, itemName);
			try {
				Files.createDirectories(folder.toPath());
				if (!repository.getItem(itemName, work.getAbsolutePath())) {
					throw Records.notFound("The item \"{0}\" does not exist in the repository \"{1}\"", itemName, repositoryName);
				}
				Date time = new Date();
				String parent = store.commits_.isEmpty() ? "" : store.commits_.get(0).sha_;
				MessageDigest digest = MessageDigest.getInstance("SHA-1");
				digest.update((repositoryName + "\n" + itemName + "\n" + parent + "\n" + time.getTime() + "\n").getBytes(StandardCharsets.UTF_8));
				digest.update(Files.readAllBytes(work.toPath()));
				StringBuilder sha = new StringBuilder();
				for (byte b : digest.digest()) {
					sha.append(String.format("%02x", b & 0xff));
				}
				String message = commitMessage == null || commitMessage.trim().isEmpty() ? "Update " + repositoryName + "/" + itemName : commitMessage;
				VersionControlStore.Commit commit = new VersionControlStore.Commit(sha.toString(), repositoryName, itemName, message, user, time);
				Files.createDirectories(commit.file().getParentFile().toPath());
				Files.move(work.toPath(), commit.file().toPath());
				store.commits_.add(0, commit);
				store.save();
			} catch (IOException e) {
				throw new FMEServerException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void enableVersionControl(boolean enable) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			store().enabled_ = enable;
		}
	}

	private static FMEServerException noRemote() {
		String remote;
		synchronized (store()) {
			remote = store().remoteUrl_;
		}
		if (remote == null || remote.trim().isEmpty()) {
			return Records.unprocessable("No remote repository is set");
		}
		return Records.communication("The remote repository {0} cannot be reached from this server", remote);
	}

	public void fetchCommitsFromRemote(boolean isForce) throws FMEServerException {
		Records.user(session_);
		throw noRemote();
	}

	private static List<IFMECommit> commits(Map<String,String> directives) {
		String repository = directives == null ? null : directives.get("COMMIT_REPOSITORY");
		String item = directives == null ? null : directives.get("COMMIT_REPOSITORY_ITEM");
		List<IFMECommit> list = new ArrayList<IFMECommit>();
		synchronized (store()) {
			for (VersionControlStore.Commit commit : store().commits_) {
				if ((repository == null || commit.repository_.equals(repository)) && (item == null || commit.item_.equals(item))) {
					list.add(commit);
				}
			}
		}
		return list;
	}

	public List<IFMECommit> getCommits(Map<String,String> directives) throws FMEServerException {
		return Records.page(commits(directives), directives, "COMMIT_LIMIT");
	}

	/** Writes the item's file of the commit to the path and answers the item's name. */
	public String getItemFromCommit(String commitSha, String path) throws FMEServerException {
		VersionControlStore.Commit found = null;
		synchronized (store()) {
			for (VersionControlStore.Commit commit : store().commits_) {
				if (commit.sha_.equals(commitSha)) {
					found = commit;
				}
			}
		}
		if (found == null) {
			throw Records.notFound("The commit \"{0}\" does not exist", commitSha);
		}
		Records.copyFile(found.file(), new File(path));
		return found.item_;
	}

	public long getNumCommits(Map<String,String> directives) throws FMEServerException {
		return commits(directives).size();
	}

	public IFMEVersionControl getVersionControl() throws FMEServerException {
		FMEVersionControl versionControl = new FMEVersionControl();
		synchronized (store()) {
			versionControl.setEnabled(Boolean.valueOf(store().enabled_));
			versionControl.setRemoteUrl(store().remoteUrl_);
			versionControl.setRemoteToken(store().remoteToken_);
		}
		return versionControl;
	}

	public void pushCommitsToRemote(boolean isForce) throws FMEServerException {
		Records.user(session_);
		throw noRemote();
	}

	public void resetVersionControl() throws FMEServerException {
		Records.user(session_);
		VersionControlStore store = store();
		synchronized (store) {
			store.enabled_ = false;
			store.remoteUrl_ = null;
			store.remoteToken_ = null;
			for (VersionControlStore.Commit commit : store.commits_) {
				commit.file().delete();
				commit.file().getParentFile().delete();
			}
			store.commits_.clear();
			try {
				store.save();
			} catch (IOException e) {
				throw new FMEServerException(e);
			}
		}
	}

	public void updateVersionControl(IFMEVersionControl versionControl) throws FMEServerException {
		Records.user(session_);
		if (versionControl == null) {
			throw Records.unprocessable("The version control settings must be given");
		}
		synchronized (store()) {
			store().enabled_ = versionControl.isEnabled();
			store().remoteUrl_ = versionControl.getRemoteUrl();
			if (versionControl instanceof FMEVersionControl) {
				store().remoteToken_ = ((FMEVersionControl) versionControl).getRemoteToken();
			}
		}
	}
}
