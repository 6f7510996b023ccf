/*
 * Dumps to standard output what ClusterConfig resolves from the classpath. With one argument, main
 * prints only the sorted properties of that resource. Otherwise it prints the current-cluster
 * directory getters, the client properties, every clusterlist entry with its service and BOManager
 * settings, and the entries without ORB. print and printProperties only format the lines.
 */
import com.torvevia.boconfig.ClusterConfig;
import com.torvevia.boconfig.ClusterConfig.ClusterDescription;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Prints what ClusterConfig reads from the classpath.
 * Run after the build: java -cp target/classes example/ClusterConfigExample.java [resource]
 * With a resource name, prints only the properties of ClusterConfig.getInstance(resource).
 */
public class ClusterConfigExample
{
    public static void main(String[] args) throws Exception
    {
        // Exactly one argument selects the single-resource mode; no arguments, or two or more,
        // fall through to the full dump.
        if( args.length == 1 )
        {
            printProperties(args[0], ClusterConfig.getInstance(args[0]).getProperties());
            // Returning here keeps the single-resource mode from also printing the full dump
            // below.
            return;
        }

        System.out.println("current cluster (configtool.properties):");
        // The key is only a label printed beside the getter name; nothing here checks that the
        // getter actually reads that key.
        print("getCurrentClusterName", "IT_DOMAIN_NAME", ClusterConfig.getCurrentClusterName());
        print("getCurrentLocdataDir", "LOCDATA_DIR", ClusterConfig.getCurrentLocdataDir());
        print("getCurrentScriptsDir", "SCRIPTS_DIR", ClusterConfig.getCurrentScriptsDir());
        print("getCurrentDocumentDir", "DOCUMENTS_DIR", ClusterConfig.getCurrentDocumentDir());
        print("getCurrentLibsDir", "LIBS_DIR", ClusterConfig.getCurrentLibsDir());
        print("getCurrentBQYDir", "BQY_DIR", ClusterConfig.getCurrentBQYDir());
        print("getCurrentSharedDataDir", "SHDATA_DIR", ClusterConfig.getCurrentSharedDataDir());
        print("getCurrentUniverseDir", "UNIVERSES_DIR", ClusterConfig.getCurrentUniverseDir());
        print("getCurrentLogDir", "LOGS_DIR", ClusterConfig.getCurrentLogDir());
        print("getCurrentTempDir", "TEMP_DIR", ClusterConfig.getCurrentTempDir());
        print("getCurrentStorageDir", "STORAGE_DIR", ClusterConfig.getCurrentStorageDir());
        print("getCurrentTemplatesDir", "TEMPLATES_DIR", ClusterConfig.getCurrentTemplatesDir());
        print("getLocalImgDir", "IMAGE_DIR", ClusterConfig.getLocalImgDir());
        print("getApplicationsConfigPath", "APPSCONFIG_DIR", ClusterConfig.getApplicationsConfigPath());

        printProperties("webi.properties", ClusterConfig.getInstanceForClient().getProperties());

        System.out.println("clusters (clusterlist.dat):");
        Vector clusters = ClusterConfig.getClustersList();
        // A null list is reported as a missing file, while an empty list prints nothing under the
        // heading.
        if( clusters == null )
            System.out.println("  none: clusterlist.dat is missing");
        else
            for( int i = 0; i < clusters.size(); i++ )
            {
                // The Vector is raw, so each element is cast; an element of any other type would
                // throw ClassCastException.
                ClusterDescription c = (ClusterDescription) clusters.get(i);
                System.out.println("  " + c.getName() + " type=" + c.getType()
                        + " service=" + c.isService() + " autoStart=" + c.isServiceAuto()
                        + " serviceSystem=" + c.isServiceSystem()
                        + " serviceUser=" + c.getServiceUser().domain + "\\" + c.getServiceUser().username
                        + " boManagerSystem=" + c.isBOManagerSystem()
                        + " boManagerUser=" + c.getBOManagerUser().domain + "\\" + c.getBOManagerUser().username);
            }

        System.out.println("clusters without ORB (clusterlist.dat):");
        Vector withoutORB = ClusterConfig.getClustersWithoutORBList();
        if( withoutORB == null )
            System.out.println("  none: clusterlist.dat is missing");
        else
            for( int i = 0; i < withoutORB.size(); i++ )
                System.out.println("  " + ((ClusterDescription) withoutORB.get(i)).getName());
    }

    static void print(String getter, String key, String value)
    {
        System.out.println("  " + getter + "() " + key + "=" + value);
    }

    static void printProperties(String resource, Properties properties)
    {
        System.out.println("properties of " + resource + ":");
        // Copying the names into a TreeSet sorts them alphabetically, so repeated runs print the
        // same order; stringPropertyNames also includes defaults and skips non-String keys and
        // values.
        for( String key : new TreeSet<String>(properties.stringPropertyNames()) )
            System.out.println("  " + key + "=" + properties.getProperty(key));
    }
}
