// Stands in for the core server's version control repository: the local commits of repository items.
package COM.elrolix.fmeserver.standin.versioncontrol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The settings (enabled, remote URL and token) and the commits, newest first. The commits outlive a
 * restart: each commit's file is data/versioncontrol/&lt;sha&gt;/&lt;item file&gt; and the list of
 * commits is data/versioncontrol/commits.json.
 */
public class VersionControlStore {
	boolean enabled_;
	String remoteUrl_;
	String remoteToken_;
	final List<Commit> commits_ = new ArrayList<Commit>();

	public VersionControlStore() {
		File index = index();
		if (index.isFile()) {
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < array.length(); i++) {
					JSONObject commit = array.getJSONObject(i);
					commits_.add(new Commit(commit.getString("sha"), commit.getString("repository"), commit.getString("item"), commit.getString("message"),
						commit.getString("committer"), new Date(commit.getLong("time"))));
				}
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("Cannot read the version control commits " + index, e);
			}
		}
	}

	static File folder() {
		return StandInState.get().folder("versioncontrol");
	}

	private static File index() {
		return new File(folder(), "commits.json");
	}

	/** Writes the list of commits; the caller holds the store's lock. */
	void save() throws IOException {
		JSONArray array = new JSONArray();
		for (Commit commit : commits_) {
			array.put(new JSONObject().put("sha", commit.sha_).put("repository", commit.repository_).put("item", commit.item_).put("message", commit.message_)
				.put("committer", commit.committer_).put("time", commit.time_.getTime()));
		}
		Files.write(index().toPath(), array.toString(2).getBytes(StandardCharsets.UTF_8));
	}

	static class Commit implements IFMECommit {
		final String sha_;
		final String repository_;
		final String item_;
		final String message_;
		final String committer_;
		final Date time_;

		Commit(String sha, String repository, String item, String message, String committer, Date time) {
			sha_ = sha;
			repository_ = repository;
			item_ = item;
			message_ = message;
			committer_ = committer;
			time_ = time;
		}

		public String getCommitterName() {
			return committer_;
		}

		/** The item with its repository, "repository/item". */
		public String getItemName() {
			return repository_ + "/" + item_;
		}

		public String getMessage() {
			return message_;
		}

		public String getSHA() {
			return sha_;
		}

		public Date getTime() {
			return new Date(time_.getTime());
		}

		File file() {
			return new File(new File(folder(), sha_), item_);
		}
	}
}
