/*
 * Loads settings from a classpath properties resource and serves them through static getters. It
 * also parses the cluster list resource into ClusterDescription objects. Each static getter calls
 * getInstance(), which builds a new instance and reloads the resource on every call, so nothing is
 * cached between calls. getClustersList and getClustersWithoutORBList parse the same resource line
 * by line and keep the opposite halves of it, split on whether the type value is NONE.
 * ClusterDescription turns a type name into one of the NODE_ values.
 */
package com.torvevia.boconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Gives access to cluster information like paths, read from a properties
 * resource, and to the cluster list read from clusterlist.dat.
 */
public class ClusterConfig
{
    /**
     * Holds whichever instance a getInstance variant created last; every variant replaces it.
     */
    private static ClusterConfig _instance = null;	

    /**
     * Filled by a constructor and left empty if loading fails, so every lookup then falls back to
     * its default.
     */
    private  Properties _properties = new Properties();

    // in this class will also place the cluster types !
    // the next 4 constants contain cluster types
    public static int NODE_PRIMARY   = 0;
    /**
     * The string-taking ClusterDescription constructor maps PRIMARY, SECONDARY, BACKUP and CLIENT
     * to these values and any other name to -1.
     */
    public static int NODE_SECONDARY = 1;
    public static int NODE_BACKUP    = 2;
    public static int NODE_CLIENT    = 3;

    // keys of the entries in clusterlist.dat
    static String CLKW_NAME              = "name";
    /**
     * Keys looked up in the map built from each cluster list line; lookups are case-sensitive, so
     * "Type" would not match.
     */
    static String CLKW_TYPE              = "type";
    static String CLKW_SERVICE           = "service";
    static String CLKW_SERVICE_MODE      = "mode";
    static String CLKW_SERVICE_USERTYPE  = "userType";
    static String CLKW_SERVICE_USERNAME  = "userName";
    static String CLKW_SERVICE_DOMAIN    = "domain";
    /**
     * These three keys are read only when os.name starts with "Windows".
     */
    static String CLKW_BOMANAGER_USERTYPE  = "boUserType";
    static String CLKW_BOMANAGER_USERNAME  = "boUserName";
    static String CLKW_BOMANAGER_DOMAIN    = "boDomain";

    /**
     * Resolved from the classpath root by prefixing "/".
     */
    static String CLCFG_CLUSTERSLIST_FILE = "clusterlist.dat";

    private ClusterConfig()
    {
        try
        {
            _properties.load(getClass().getResourceAsStream("/configtool.properties"));
        }
        catch( Exception e )
        {
            // a missing or unreadable resource leaves the properties empty
        }

    }

    /**
     * The name is resolved from the classpath root, so "webi.properties" is read as
     * "/webi.properties"; any failure, including a missing resource, leaves the properties empty.
     */
    private ClusterConfig(String fileName)
    {
        try
        {
            _properties.load(getClass().getResourceAsStream("/" + fileName));
        }
        catch( Exception e )
        {
            //nothing to do
        }
    }

    /**
     * Builds a new instance on each call, so every getter below rereads /configtool.properties.
     */
    public static ClusterConfig getInstance()
    {
        // always a new instance
        _instance = new ClusterConfig();
        return _instance;
    }

    /**
     * Same as getInstance() but reads /webi.properties instead.
     */
    public static ClusterConfig getInstanceForClient()
    {
        // always a new instance
        _instance = new ClusterConfig("webi.properties");
        return _instance;
    }

    public static ClusterConfig getInstance(String propertieFile)
    {
        // always a new instance
        _instance = new ClusterConfig(propertieFile);
        return _instance;
    }

    /**
     * Returns the instance's own Properties object, so a caller's changes to it show in later
     * lookups on this instance.
     */
    public Properties getProperties()
    {
        return _properties;
    }

    /**
     * Like every getter below, builds a fresh instance and returns the value for its key, or null
     * when the key is absent or the resource could not be loaded.
     */
    public static String getCurrentClusterName()
    {
        return getInstance().getProperties().getProperty("IT_DOMAIN_NAME",null);
    }

    public static String getCurrentLocdataDir()
    {
        return getInstance().getProperties().getProperty("LOCDATA_DIR",null);
    }

    public static String getCurrentScriptsDir()
    {
        return getInstance().getProperties().getProperty("SCRIPTS_DIR", null);
    }

    public static String getCurrentDocumentDir()
    {
        return getInstance().getProperties().getProperty("DOCUMENTS_DIR", null);
    }

    public static String getCurrentLibsDir()
    {
        return getInstance().getProperties().getProperty("LIBS_DIR", null);
    }

    public static String getCurrentBQYDir()
    {
        return getInstance().getProperties().getProperty("BQY_DIR", null);
    }

    public static String getCurrentSharedDataDir()
    {
        return getInstance().getProperties().getProperty("SHDATA_DIR", null);
    }

    public static String getCurrentUniverseDir()
    {
        return getInstance().getProperties().getProperty("UNIVERSES_DIR", null);
    }

    public static String getCurrentLogDir()
    {
        return getInstance().getProperties().getProperty("LOGS_DIR", null);
    }

    public static String getCurrentTempDir()
    {
        return getInstance().getProperties().getProperty("TEMP_DIR", null);
    }

    public static String getCurrentStorageDir()
    {
        return getInstance().getProperties().getProperty("STORAGE_DIR", null);
    }

    /**
     * Follows the same pattern with the IMAGE_DIR key.
     */
    public static String getLocalImgDir()
    {
        return getInstance().getProperties().getProperty("IMAGE_DIR",null);
    }

    public static String getCurrentTemplatesDir()
    {
        return getInstance().getProperties().getProperty("TEMPLATES_DIR", null);
    }

    /**
     * Same pattern with the APPSCONFIG_DIR key; null when the key is absent or loading failed.
     */
    public static String getApplicationsConfigPath()
    {
        return getInstance().getProperties().getProperty("APPSCONFIG_DIR",null);
    }

    // reads the cluster descriptions from clusterlist.dat, skipping entries of type NONE
    public static Vector getClustersList() throws IOException
    {
        // Receives one ClusterDescription per entry whose type is not NONE, in file order.
        Vector vClusterList = new Vector();

        String clusterName  = null;

        InputStream pathReader = null;
        try
        {
            pathReader = ClusterConfig.class.getResourceAsStream("/" + CLCFG_CLUSTERSLIST_FILE);
        }
        catch(Exception e)
        {
            throw new RuntimeException(" Cannot read " + CLCFG_CLUSTERSLIST_FILE + " :((( ");
        }
        // getResourceAsStream gives null for a missing resource, so a missing file yields null
        // rather than an empty Vector; callers must tell the two apart.
        if( pathReader == null )
        {
            return null;
        }

        // Decodes with the platform default charset.
        LineNumberReader lpReader = new LineNumberReader(new InputStreamReader(pathReader));
        String _line = lpReader.readLine();
        while( _line != null )
        {
            // Only lines starting with "#" and lines that are exactly empty are skipped; a line of
            // spaces is still parsed as an entry.
            if( _line.startsWith("#") || _line.length() == 0)
            {
                _line = lpReader.readLine();
                continue;
            }

            // For "name=A;type=PRIMARY;service=no;mode=" the map becomes name→A, type→PRIMARY,
            // service→no, mode→"". A repeated key keeps its last value. In "k=a=b" only "a" is
            // kept, and empty ";;" pieces are skipped.
            Hashtable h = new Hashtable();
            // tokenize the line <key1>=<value1>;<key2>=<value2>;... 
            StringTokenizer stkr = new StringTokenizer(_line, ";");
            while( stkr.hasMoreTokens() )
            {
                 String keyValue = stkr.nextToken();   
                 StringTokenizer stkr2 = new StringTokenizer(keyValue, "=");
                 String _key = stkr2.nextToken();
                 String _value = stkr2.hasMoreTokens() ? stkr2.nextToken() : "";
                 // store the map entry
                 h.put(_key, _value);
            }

            // The name may be null if absent, but every parsed line needs a type key, since equals
            // is called on it next.
            clusterName =           (String) h.get(CLKW_NAME);
            String typeName   = (String) h.get(CLKW_TYPE);

            if( typeName.equals("NONE") )
            {
                _line = lpReader.readLine();
                continue;
            }

            // Every non-NONE line needs a service key; only the exact value "yes" marks it as a
            // service.
            boolean bService = ((String)h.get(CLKW_SERVICE)).equals("yes");

            // get operating system name
            String sOSName = System.getProperty( "os.name" );
            // os.name is checked again for each line and decides whether domains and the BO
            // manager keys are read.
            boolean bWindows = false;
            if( sOSName.startsWith( "Windows" ))
            {
                bWindows = true;
            }
            boolean bAutoStart = false;
            boolean bServiceSystem = false;
            String domain   = "";    // default
            String username = "";    // default
            boolean bBOManagerSystem = false;
            String domainBOManager   = ""; // see above
            String usernameBOManager = ""; // see above
            // Example: on Linux, service=yes;mode=AUTO;userType=USER;userName=u gives autostart
            // true, a non-system user, domain "" and username "u". When service is not "yes", the
            // defaults above stay.
            if( bService )
            {
                bAutoStart = ((String)h.get(CLKW_SERVICE_MODE)).equals("AUTO");
                bServiceSystem = ((String)h.get(CLKW_SERVICE_USERTYPE)).equals("SYSTEM");
                if( !bServiceSystem ) // if not System
                {
                    // Only Windows keeps a domain; elsewhere it stays "" even if the line has one.
                    domain   = ( bWindows ) ? ((String)h.get(CLKW_SERVICE_DOMAIN)) : ""; // only Windows can have domains
                    username = ((String)h.get(CLKW_SERVICE_USERNAME));
                    // passwords are not stored here
                }
            }

            // On Windows, boUserType must be present; elsewhere the BO manager fields keep false
            // and "".
            if( bWindows )
            {
                bBOManagerSystem = ((String)h.get(CLKW_BOMANAGER_USERTYPE)).equals("SYSTEM");
                if( !bBOManagerSystem ) // if not System
                {
                    domainBOManager   = ((String)h.get(CLKW_BOMANAGER_DOMAIN));
                    usernameBOManager = ((String)h.get(CLKW_BOMANAGER_USERNAME));
                }
            }

                // The type is passed as its name, so the string constructor maps it to a NODE_
                // value.
                vClusterList.addElement(new ClusterDescription(clusterName, typeName, bService, bAutoStart, bServiceSystem, 
                        domain, username, bBOManagerSystem, domainBOManager, usernameBOManager));

            _line = lpReader.readLine();
        }

        return vClusterList;
    }

    /**
     * Holds one parsed cluster list entry; its fields are set only by the constructors and read
     * through getters.
     */
    public static class ClusterDescription
    {
        /**
         * Pairs a domain with a user name; both fields are public and can be changed after
         * construction.
         */
        public static class UserIdentity
        {
            public String domain;
            public String username;
            public UserIdentity(String domain, String username)
            {
                this.domain   = domain;
                this.username = username;
            }
        }

        /**
         * Stores the given type number as is, without checking it against the NODE_ values.
         */
        public ClusterDescription(String name, int type, 
                boolean bService, boolean bAutoStart, boolean bServiceSystem, String domain, String username, 
                boolean bBOManagerSystem, String domainBOManager, String usernameBOManager)
        {
            this.name     = name;
            this.type     = type;
            this.bService = bService;
            this.bAutoStart = bAutoStart;
            this.bServiceSystem = bServiceSystem;
            this.domain   = domain;
            this.username = username;
            this.bBOManagerSystem = bBOManagerSystem;
            this.domainBOManager = domainBOManager;
            this.usernameBOManager = usernameBOManager;
        }
        /**
         * Copies every flag and identity, then derives the type number from its name below.
         */
        public ClusterDescription(String name, String typeName, 
                boolean bService, boolean bAutoStart, boolean bServiceSystem, String domain, String username, 
                boolean bBOManagerSystem, String domainBOManager, String usernameBOManager)
        {
            this.name     = name;
            this.bService = bService;
            this.bAutoStart = bAutoStart;
            this.bServiceSystem = bServiceSystem;
            this.domain   = domain;
            this.username = username;
            this.bBOManagerSystem = bBOManagerSystem;
            this.domainBOManager = domainBOManager;
            this.usernameBOManager = usernameBOManager;

            // The match is case-sensitive, so "primary" or "NONE" both give -1.
            if( typeName.equals("PRIMARY") )
                this.type = NODE_PRIMARY;
            else if( typeName.equals("SECONDARY") )
                this.type = ClusterConfig.NODE_SECONDARY;
            else if( typeName.equals("BACKUP") )
                this.type = NODE_BACKUP;
            else if( typeName.equals("CLIENT") )
                this.type = NODE_CLIENT;
            else
                this.type = -1;
        }

        private String  name;
        private int     type;
        private boolean bService;
        private boolean bAutoStart;
        private boolean bServiceSystem;
        private String domain;
        private String username;
        private String password;
        private boolean bBOManagerSystem;
        private String domainBOManager;
        private String usernameBOManager;
        private String passwordBOManager;

        public String getName()
        {
            return name;
        }
        public int getType()
        {
            return type;
        }
        public boolean isService()
        {
            return bService;
        }
        public boolean isServiceAuto()
        {
            return bAutoStart;
        }
        public boolean isServiceSystem()
        {
            return bServiceSystem;
        }
        /**
         * Builds a new UserIdentity on each call; both parts are "" for a system user or a
         * non-service entry.
         */
        public UserIdentity getServiceUser()
        {
            return new UserIdentity(domain, username);
        }
        public boolean isBOManagerSystem()
        {
            return bBOManagerSystem;
        }
        /**
         * Builds a new UserIdentity on each call; both parts are "" off Windows or when the BO
         * manager runs as SYSTEM.
         */
        public UserIdentity getBOManagerUser()
        {
            return new UserIdentity(domainBOManager, usernameBOManager);
        }
    }

    // reads only the entries of type NONE from clusterlist.dat
    public static Vector getClustersWithoutORBList() throws IOException
    {
        // Receives only the entries whose type is NONE, in file order.
        Vector vClusterList = new Vector();

        String      clusterName  = null;
        String      typeName  = null;

        InputStream pathReader = null;
        try
        {
             pathReader = ClusterConfig.class.getResourceAsStream("/" + CLCFG_CLUSTERSLIST_FILE);
        }
        catch(Exception e)
        {
            throw new RuntimeException(" Cannot read " + CLCFG_CLUSTERSLIST_FILE + " :((( ");
        }
        // As in getClustersList, a missing resource returns null instead of an empty Vector.
        if( pathReader == null )
        {
            return null;
        }

        LineNumberReader lpReader = new LineNumberReader(new InputStreamReader(pathReader));
        String _line = lpReader.readLine();
        while( _line != null )
        {
            if( _line.startsWith("#") || _line.length() == 0 )
            {
                _line = lpReader.readLine();
                continue;
            }

            // Same key=value;... parsing as getClustersList, with the same rules for empty values
            // and repeated keys.
            Hashtable h = new Hashtable();
            // tokenize the line <key1>=<value1>;<key2>=<value2>; ... 
            StringTokenizer stkr = new StringTokenizer(_line, ";");
            while( stkr.hasMoreTokens() )
            {
                 String keyValue = stkr.nextToken();   
                 StringTokenizer stkr2 = new StringTokenizer(keyValue, "=");
                 String _key = stkr2.nextToken();
                 String _value = stkr2.hasMoreTokens() ? stkr2.nextToken() : "";
                 // store the map entry
                 h.put(_key, _value);
            }

            // get defined fields

            clusterName =           (String) h.get(CLKW_NAME);
            // Every parsed line needs a type key, since equals is called on it next.
            typeName   = (String) h.get(CLKW_TYPE);

            // account only for "NONE"
            if( !typeName.equals("NONE") )
            {
                // Entries of other types are skipped. A NONE entry is added with every flag false
                // and empty identities, and its type number becomes -1 because NONE is not mapped.
                _line = lpReader.readLine();
                continue;
            }
            else
                vClusterList.addElement(new ClusterDescription(clusterName, typeName, false, false, false, "", "", false, "", ""));

            _line = lpReader.readLine();
        }
        // May be empty when the file exists but holds no NONE entries.
        return vClusterList;
    }

}
