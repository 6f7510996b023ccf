/*
 * Checks ClusterConfig against fixture resources on the test classpath. It covers directory
 * getters under one cluster root, client and named-resource properties, and the order and types of
 * clusterlist entries. It also covers service and BOManager identities, whose parsing changes with
 * the os.name system property. Tests that fake os.name depend on restoreOsName to put back the
 * value captured for that test instance.
 */
package com.torvevia.boconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvevia.boconfig.ClusterConfig.ClusterDescription;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class ClusterConfigTest
{
    /**
     * This is captured when JUnit creates the instance, before the test body can change the
     * property.
     */
    private final String osName = System.getProperty("os.name");

    @After
    public void restoreOsName()
    {
        // Without this, later tests in the same JVM would run under the faked OS name.
        System.setProperty("os.name", osName);
    }

    @Test
    public void currentClusterNameAndDirectoriesComeFromConfigtoolProperties()
    {
        // Each expected path is this root plus a folder name; for example, dir + "logs" gives
        // /opt/bo/PRODUCTION/logs.
        String dir = "/opt/bo/PRODUCTION/";
        assertEquals("PRODUCTION", ClusterConfig.getCurrentClusterName());
        assertEquals(dir + "locdata", ClusterConfig.getCurrentLocdataDir());
        assertEquals(dir + "scripts", ClusterConfig.getCurrentScriptsDir());
        assertEquals(dir + "documents", ClusterConfig.getCurrentDocumentDir());
        assertEquals(dir + "libs", ClusterConfig.getCurrentLibsDir());
        assertEquals(dir + "bqy", ClusterConfig.getCurrentBQYDir());
        assertEquals(dir + "shdata", ClusterConfig.getCurrentSharedDataDir());
        assertEquals(dir + "universes", ClusterConfig.getCurrentUniverseDir());
        assertEquals(dir + "logs", ClusterConfig.getCurrentLogDir());
        assertEquals(dir + "temp", ClusterConfig.getCurrentTempDir());
        assertEquals(dir + "storage", ClusterConfig.getCurrentStorageDir());
        assertEquals(dir + "images", ClusterConfig.getLocalImgDir());
        assertEquals(dir + "templates", ClusterConfig.getCurrentTemplatesDir());
        assertEquals(dir + "appsconfig", ClusterConfig.getApplicationsConfigPath());
    }

    @Test
    public void clientSettingsComeFromWebiProperties()
    {
        // The client instance reports ACCEPTANCE while the current cluster is PRODUCTION, so the
        // two are read from different resources.
        assertEquals("ACCEPTANCE", ClusterConfig.getInstanceForClient().getProperties().getProperty("IT_DOMAIN_NAME"));
    }

    @Test
    public void namedResourceIsLoadedAndMissingOneGivesEmptyProperties()
    {
        assertEquals("ACCEPTANCE", ClusterConfig.getInstance("webi.properties").getProperties().getProperty("IT_DOMAIN_NAME"));
        // A missing resource must yield an empty Properties rather than null or an exception.
        assertTrue(ClusterConfig.getInstance("missing.properties").getProperties().isEmpty());
    }

    @Test
    public void clusterListHoldsEveryClusterButNoneInFileOrder() throws Exception
    {
        Vector clusters = ClusterConfig.getClustersList();
        // The names and types arrays run in parallel: index i gives the expected name and node
        // type of the i-th entry in file order.
        String[] names = { "PRODUCTION", "ACCEPTANCE", "RECOVERY", "DESKTOP" };
        int[] types = { ClusterConfig.NODE_PRIMARY, ClusterConfig.NODE_SECONDARY, ClusterConfig.NODE_BACKUP, ClusterConfig.NODE_CLIENT };
        assertEquals(names.length, clusters.size());
        for( int i = 0; i < names.length; i++ )
        {
            assertEquals(names[i], cluster(clusters, i).getName());
            assertEquals(types[i], cluster(clusters, i).getType());
        }
    }

    @Test
    public void clustersWithoutORBAreTheNoneEntriesOnly() throws Exception
    {
        Vector clusters = ClusterConfig.getClustersWithoutORBList();
        // SANDBOX is the only entry without ORB, and it reports type -1. It does not count toward
        // the four entries that getClustersList returns.
        assertEquals(1, clusters.size());
        assertEquals("SANDBOX", cluster(clusters, 0).getName());
        assertEquals(-1, cluster(clusters, 0).getType());
    }

    @Test
    public void serviceSettingsOutsideWindows() throws Exception
    {
        // This is set before getClustersList is called, so the identities checked below are the
        // ones parsed under a non-Windows name.
        System.setProperty("os.name", "Linux");
        Vector clusters = ClusterConfig.getClustersList();

        ClusterDescription auto = cluster(clusters, 0);
        assertTrue(auto.isService() && auto.isServiceAuto() && auto.isServiceSystem());

        ClusterDescription named = cluster(clusters, 1);
        assertTrue(named.isService());
        assertFalse(named.isServiceAuto() || named.isServiceSystem());
        // Outside Windows the domain stays empty, even for the entry whose domain is CORP on
        // Windows.
        assertUser("", "bosvc", named.getServiceUser());

        ClusterDescription noService = cluster(clusters, 2);
        assertFalse(noService.isService() || noService.isServiceAuto() || noService.isServiceSystem());
        assertUser("", "", noService.getServiceUser());

        // Outside Windows, every entry reports no BOManager system account and an empty BOManager
        // user.
        for( int i = 0; i < clusters.size(); i++ )
        {
            assertFalse(cluster(clusters, i).isBOManagerSystem());
            assertUser("", "", cluster(clusters, i).getBOManagerUser());
        }
    }

    @Test
    public void domainsAndBOManagerAreReadOnWindows() throws Exception
    {
        System.setProperty("os.name", "Windows Server 2019");
        Vector clusters = ClusterConfig.getClustersList();

        // Entry 0 uses the system account for BOManager, so its user identity is empty on both
        // sides.
        assertTrue(cluster(clusters, 0).isBOManagerSystem());
        assertUser("", "", cluster(clusters, 0).getBOManagerUser());

        // On Windows, the same entry that had an empty domain on Linux now carries CORP.
        assertUser("CORP", "bosvc", cluster(clusters, 1).getServiceUser());
        assertFalse(cluster(clusters, 1).isBOManagerSystem());
        assertUser("CORP", "boadmin", cluster(clusters, 1).getBOManagerUser());

        assertUser("", "", cluster(clusters, 2).getServiceUser());

        assertFalse(cluster(clusters, 3).isBOManagerSystem());
        // Entry 3 names a BOManager user without a domain, so the domain stays empty even on
        // Windows.
        assertUser("", "bolocal", cluster(clusters, 3).getBOManagerUser());
    }

    /**
     * The cast is needed because ClusterConfig returns a raw Vector.
     */
    private static ClusterDescription cluster(Vector clusters, int i)
    {
        return (ClusterDescription) clusters.get(i);
    }

    /**
     * Both fields are compared with assertEquals, so an absent value must be an empty string, not
     * null.
     */
    private static void assertUser(String domain, String username, ClusterDescription.UserIdentity user)
    {
        assertEquals(domain, user.domain);
        assertEquals(username, user.username);
    }
}
