// Stands in for the core server: the packages registered from the engine shared resource.
package COM.elrolix.fmeserver.standin.packages;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.packages.FMEPackage;
import COM.elrolix.fmeserver.api.packages.IFMEPackage;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;
import COM.elrolix.utility.packages.ParsedPackage;

/**
 * Registers uploaded packages; the repository manager's registerUploadedPackage hands them here.
 * A package (its file stays in the engine shared resource, where it was uploaded) is registered
 * under its uid; a package of the same uid replaces the one registered unless that one has a
 * newer version, which raises CONFLICT. Versions compare by their numeric parts.
 */
public class StandInPackages {
	public static boolean register(StandInSession session, IFMEPackage fmePackage) throws FMEServerException {
		Records.user(session);
		if (!(fmePackage instanceof FMEPackage) || ((FMEPackage) fmePackage).getParsedPackage() == null) {
			throw Records.unprocessable("The package was not read from a package file");
		}
		FMEPackage thePackage = (FMEPackage) fmePackage;
		ParsedPackage parsed = thePackage.getParsedPackage();
		Records.name(parsed.getUid(), "package uid");
		Records.name(thePackage.getName(), "package file name");
		PackageStore store = StandInState.get().getStore(PackageStore.class, PackageStore::new);
		synchronized (store) {
			String old = store.versions_.get(parsed.getUid());
			if (old != null && compare(old, parsed.getVersion()) > 0) {
				throw Records.conflict("The package \"{0}\" is registered in the newer version {1}", parsed.getUid(), old);
			}
			store.versions_.put(parsed.getUid(), parsed.getVersion());
		}
		return true;
	}

	/** Compares versions part by part ("1.10" is newer than "1.9"); parts that are not numbers compare as text. */
	static int compare(String a, String b) {
		String[] left = a.split("[.\\-]");
		String[] right = b.split("[.\\-]");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			String l = i < left.length ? left[i] : "0";
			String r = i < right.length ? right[i] : "0";
			int result;
			try {
				result = Long.compare(Long.parseLong(l), Long.parseLong(r));
			} catch (NumberFormatException e) {
				result = l.compareTo(r);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
