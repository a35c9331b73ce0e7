package COM.elrolix.webservices.fmerest.v2.resources.mounts;

/**
 * The shared resource at its older address, /resources/{resource}, next to
 * /resources/connections/{resource}: the same operations as {@link MountPointResource}.
 */
public class OldMountPointResource extends MountPointResource
{
}
