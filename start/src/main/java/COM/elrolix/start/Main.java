package COM.elrolix.start;

import java.io.File;

/**
 * Starts the program: one servlet container on localhost:8080 (or -Dport) with every web
 * application whose war the build has made, at its context path. Run it from the project's
 * top folder: the data and resources folders that the settings name are relative to it.
 */
public final class Main {
	/** The program's data folder and its parts, and the resources folder (message bundles). */
	static final String[] FOLDERS = { "data/repositories", "data/results", "data/logs", "data/uploads",
		"data/temp", "data/shared", "resources" };

	/** Context path and module folder of each web application. */
	static final String[][] APPLICATIONS = { { "/fmerest", "014_fmerest" }, { "/fmerest4", "017_fmerest4" },
		{ "/fmedatadownload", "011_filedownload" }, { "/fmedatastreaming", "042_streamdownload" },
		{ "/fmejobsubmitter", "038_serverjobsubmitter" }, { "/fmenotification", "043_subscription" },
		{ "/fmekmllink", "026_kmllinkdownload" }, { "/fmecatalog", "008_catalog" }, { "/fmedataupload", "046_upload" },
		{ "/fmetoken", "018_fmetoken" }, { "/fmeogc", "036_servlet" }, { "/fmeaws", "012_fmeaws" },
		{ "/fmeoauth", "013_fmeoauth" }, { "/fmesoapservice", "039_servlet" } };

	private Main() {
	}

	static void createFolders() {
		for (String folder : FOLDERS) {
			new File(folder).mkdirs();
		}
	}

	public static void main(String[] args) throws Exception {
		Container container = new Container(Integer.getInteger("port", 8080));
		for (String[] application : APPLICATIONS) {
			File war = new File(application[1], "target/" + application[1] + ".war");
			if (war.isFile()) {
				container.deploy(war.getPath(), application[0]);
				System.out.println("http://localhost:" + Integer.getInteger("port", 8080) + application[0]);
			}
		}
		container.start();
		container.join();
	}
}
