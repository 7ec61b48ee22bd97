/*
 * Periodically checks whether the application's license is valid and reports the outcome to
 * MiddlewareValidationListener.setValidLicense. validateLicense reads a properties file, decrypts
 * each value with an RSA public key read from a second file, and stores the terms in the public
 * static fields. It then checks the start and expiry window and, for a session-limited license,
 * compares those terms with a row of the license_info table. Each run repeats the full validation
 * only when the file's modified time differs from the one last recorded, and otherwise re-checks
 * only the dates. LicenseCheckJob schedules runs once a day on a timer that stop cancels, and
 * warnings go out as mail whose template text is swapped in the mailing factory for each send.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.common.mail.LoadMailingConfigurations;
import com.solvavo.middleware.common.mail.MailingProvider;
import com.solvavo.middleware.common.mail.MailingProviderFactory;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * This is the class to check whether the license issued for the application is valid, if it is,
 * the application start-up proceeds. Otherwise the application cannot be started.
 * 
 */
public class LicenseCheckTask extends TimerTask {

    /**
     * Shared by the static and instance code; every failure in this class is reported through it
     * rather than thrown.
     */
    private static final Logger logger = Logger.getLogger(LicenseCheckTask.class);
    /**
     * Read once when the class loads, so later changes to the log level do not affect the debug
     * guards that use this flag.
     */
    private static final boolean isDebug = logger.isDebugEnabled();
    /**
     * JNDI name of the datasource that validateLicense looks up for the session-count check.
     */
    private static final String DataSourceName="java:comp/env/jdbc/KonyLicenseDS";
    /**
     * Modified time of the license file as recorded by the last successful read in
     * validateLicense. It starts at 0, so the first run finds a difference and performs a full
     * validation.
     */
    private static long licenseTimeStamp=0;
    /**
     * Null until LicenseCheckJob creates it; stop relies on that null to know whether there is
     * anything to cancel.
     */
    private static Timer licenseCheckTimer=null;
    
    /**
     * Maximum session count of the license
     */
    public static long maxSessions = -1;
    
    /**
     * Session count consumed by the application to till date
     */
    public static long sessionUpdateCount = -1;
    
    /**
     * Expiry date of the license
     */
    public static Calendar expiryDate = Calendar.getInstance();
    
    /**
     * Starting date of the license
     */
    public static Calendar startDate = Calendar.getInstance();
    
    /**
     * No of days to trigger alert to admin before the license expires
     */
    public static int warningPeriod = -1;
    
    /**
     * Application Identifier
     */
    public static String appID = "";
    
    /**
     * Client Name
     */
    public static String clientName = "";
    
    /**
     * URL read from the license
     */
    public static String url = "";
    
    /**
     * Dependant value of the license
     */
    public static short dependantValue = -1;
    
    /**
     * Type of the license
     */
    public static short licenseType = -1;
    
    /**
     * Has this license been used already or is this a new license
     */
    public static boolean usedLicense = false;

    static{
        // Runs once, before any run or validation, so the epoch-zero sentinels and the mail
        // settings are in place first.
        try{
            // An expiry time of 0 acts as the "no time-based license" marker; run and
            // validateLicense both test getTimeInMillis() != 0.
            expiryDate.setTimeInMillis(0);
            startDate.setTimeInMillis(0);
            // A failure here is only logged, so the class still loads and later mail sends depend
            // on whatever configuration exists.
            LoadMailingConfigurations.loadProperties();  
        }
        catch(Exception e){
           
            logger.error("Exception while instantiating the License. Message: " + e.getMessage());
        }
    }    
    
    
    /**
     * Package-private; LicenseCheckJob is the place in this class that creates instances.
     */
    LicenseCheckTask(){
        
    }
    
    /*
     * This is the main method which will be triggered when the timer is fired. Right now the
     * timer firing is set for 24 hours. If the license file has changed, then a new license
     * check is initialized
     * 
     * (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run(){

        /*
         * 1. Read the license terms, check public key 
         * 2. Check if the date is still valid 
         * 3. If a valid date is found, check if the current date is not near to the expiry date.
         * If the current date is near to the expiry date, send a mail to the person configured who has to renew the license. 
         * 4. If an invalid date, send a mail to the person configured who has to renew the license and mark the license invalid
         */        
        logger.debug("Starting the validation for the license");
        // Read on every run, so a change to license.file.path takes effect at the next daily
        // check.
        File licenseFilePath = new File(ConfigUtility.getProperty("license.file.path"));
        // Any exception from either branch reaches the catch below, and in that case
        // setValidLicense is not called during the run.
        try{
            //check the timestamp for the license file
            if (licenseFilePath.lastModified() != licenseTimeStamp ) {
                // A changed modified time means a new or edited file, so every term is decrypted
                // and checked again, including the database check.
                logger.info("Found new license. Validating this license");
                //read the license and validate
                if(!validateLicense()){
                    logger.error("The license File is not in order! Exiting application!!!!");
                    // validateLicense returns false both for expired or mismatched terms and for
                    // some read failures, so this flag does not tell them apart.
                    MiddlewareValidationListener.setValidLicense(false);    
                }else{
                    logger.info("License Validated!");
                    MiddlewareValidationListener.setValidLicense(true);    
                }
                
            } else if (expiryDate.getTimeInMillis()!=0){
                logger.debug("This is a time-based license." );
                // Can send a warning or expiry mail on every daily run while the license is inside
                // the warning window or past expiry.
                if (checkTimeBasedLicense()) {
                    logger.info("Time Based License verified.");
                    MiddlewareValidationListener.setValidLicense(true);    
                }else{
                    logger.error("License has expired. Please renew this license to continue using this application.");
                    MiddlewareValidationListener.setValidLicense(false);
                }
            }
                    
        }catch(Exception e){
            // Only the message is logged, so the validity flag keeps its previous value after a
            // failed run.
            logger.error("Exception caught" + e.getMessage());
        }
        logger.debug("Ending the validation for the license");
    }
   
    /**
     * Returns false before the start date or from the expiry instant onward, and true otherwise,
     * including inside the warning window where it also sends a mail.
     */
    private static boolean checkTimeBasedLicense(){
        boolean result = true;
        
        // -1 means the license file gave no warning period; the 30-day default is written back to
        // the static field and reused by later calls.
        if (warningPeriod == -1){
            warningPeriod = 30;
        }

        //Validate the date
        Calendar cal =  Calendar.getInstance();
        // One snapshot of the current time is used for all comparisons below so they agree with
        // each other.
        long currentTimeInMillis = cal.getTimeInMillis();
        // A license whose period has not begun fails without sending any mail, unlike the expired
        // case.
        if (startDate.getTimeInMillis() > currentTimeInMillis){
            logger.error("The license period has not yet started!");
            return false;
        }
        // A strict comparison, so a current time exactly equal to the expiry instant counts as
        // expired.
        if (expiryDate.getTimeInMillis() > currentTimeInMillis){
            // The 24L forces long arithmetic. For warningPeriod 30 the window is 30*86,400,000 =
            // 2,592,000,000 ms, which would not fit in an int. With expiry 10 days ahead,
            // 864,000,000 < 2,592,000,000, so the warning mail is sent.
            if ( (expiryDate.getTimeInMillis() - currentTimeInMillis) < (warningPeriod * 24L * 60 * 60 * 1000) ){
                logger.error("The license will expire on " + expiryDate.getTime().toString() + ". Please renew.");
                long days = (expiryDate.getTimeInMillis() - currentTimeInMillis) / (24 * 60 * 60 * 1000);
              //send a mail
                MailingProvider mailingProvider = MailingProviderFactory.getMailingProvider();
                // The factory holds the mail body. The template is extended with the expiry date,
                // sent, then put back so the next mail does not carry text from this one.
                try {
                    String licenceExpiryWarningMailContent = MailingProviderFactory.getLicenceExpiryWarningMailContent();
                    String licenceExpiryWarningMailContentToSend = licenceExpiryWarningMailContent +
                                                                   "\n\t The license will expire on "+ expiryDate.getTime().toString();
                    MailingProviderFactory.setLicenceExpiryWarningMailContent(licenceExpiryWarningMailContentToSend);
                    mailingProvider.sendLicenceExpiryWarningMail();
                    MailingProviderFactory.setLicenceExpiryWarningMailContent(licenceExpiryWarningMailContent);
                }catch (MessagingException e) {
                    logger.error(e.getStackTrace());
                }
            }else{
                logger.info("The date is valid");
            }
        }else{
            // Reached when expiry is at or before now; the expired mail is sent and the check
            // fails.
            logger.error("FATAL ERROR: The date is invalid. License has expired. Please renew the license");
            //send a mail
            MailingProvider mailingProvider = MailingProviderFactory.getMailingProvider();
            try {
                String licenceExpiredMailContent = MailingProviderFactory.getLicenceExpiredMailContent();
                String licenceExpiredMailContentToSend = licenceExpiredMailContent +
                                                               "\n\t The license will expire on "+ expiryDate.getTime().toString();
                MailingProviderFactory.setLicenceExpiredMailContent(licenceExpiredMailContentToSend);
                mailingProvider.sendLicenceExpiredMail();
                MailingProviderFactory.setLicenceExpiredMailContent(licenceExpiredMailContent);
            }catch (MessagingException e) {
                logger.error(e.getStackTrace());
            }
            result = false;
        }
        return result;
    }

    /**
     * This method creates a timer thread for {@link LicenseCheckTask} every 24 hours.
     */
    public static void LicenseCheckJob()
    {
        // Creating the timer and scheduling the task are done together, so a failure in either one
        // triggers the retry below.
        try{
            LicenseCheckTask licenseTask =  new LicenseCheckTask();
            // The second argument makes the timer thread a daemon, so it does not keep the JVM
            // alive on shutdown.
            licenseCheckTimer = new Timer("LicenseCheckTimer",true);
            // The first run starts immediately, then repeats every 24*60*60*1000 = 86,400,000 ms
            // with fixed-delay scheduling, so a slow run pushes later runs back.
            licenseCheckTimer.schedule(licenseTask, new Date(), 24 *  60 * 60 * 1000);
        }catch(Exception e){
            logger.error("Error in the timer thread. Starting a new one.");
            // Retries by calling itself, which starts another attempt with a new task and timer.
            LicenseCheckJob();
        }
    }


    /**
     * It stops and destroy the license check timer thread
     */
    public static void stop()
    {
    	// LicenseCheckJob creates the timer only after a valid license; without one there is
    	// nothing to stop.
    	if (licenseCheckTimer != null) {
    		// Timer.cancel discards all scheduled runs; a run already executing is allowed to
    		// finish.
    		licenseCheckTimer.cancel();
    	}
    }
    
    /**
     * It decodes and decrypts the encrypted string using the public key
     * @param encString - string to be decrypted
     * @param cipher - cipher initialised with the public key
     * @return the decrypted string, or an empty string on failure
     */
    private static String decryptString(String encString, Cipher cipher){
        
        // Stays empty on any failure, so callers receive "" instead of an exception and must treat
        // empty as "not available".
        String decString="";
        try {
            // Each license value is Base64 text of RSA ciphertext; it is decoded to raw bytes
            // before decryption.
            byte[] bytes = Base64Coder.decode(encString);
            byte[] decodedValue = cipher.doFinal(bytes);
            // Converts the bytes with the platform default charset.
            decString = new String(decodedValue);
        }
        catch (Exception e) {
            logger.error("Exception encountered while decrypting the string.");
            logger.error(e.getMessage());
        }
        return decString;
    }
    
    /**
     * It validates the license by checking the db entries and decrypting the local entries using the
     * public key and matching with the db entries 
     * @return true if the license is valid
     */
    public static boolean validateLicense(){

        // Stays false when the file defines neither an expiry nor a session count, so such a
        // license never validates.
        boolean result=false;
        // Both paths come from configuration on every call, so a changed path is used at the next
        // validation.
        String publicKeyPath = ConfigUtility.getProperty("pubkey.file.path");
        String licenseFilePath = ConfigUtility.getProperty("license.file.path");
        
        FileInputStream fis = null;
        
        // If the license file cannot be read, this stays empty and every getProperty below returns
        // null.
        Properties props = new Properties();
        
        //read the license terms
        try {
            File licensePath = new File(licenseFilePath);
            fis = new FileInputStream(licensePath);
            props.load(fis);
            //get the timestamp and use it later
            licenseTimeStamp = licensePath.lastModified();
        } catch (IOException e) {
            logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
            logger.error(e.getMessage());
        }finally{
            // Closing in finally means the same fis variable can be reused safely for the key file
            // below.
            try {
                if (fis != null){
                    fis.close();
                }
            }catch(IOException e)   {
                logger.error("Unable to close the license file. Messaage :" +e.getMessage());
            }
        }
        
        //read the public key file
        byte[] publicKeyBytes = null;
        // The buffer size comes from available(), and the key is read in a single read call.
        try {
            fis = new FileInputStream(publicKeyPath);
            publicKeyBytes = new byte[fis.available()];
            fis.read(publicKeyBytes);
        } catch (IOException e) {
            logger.error("Exception caught while reading the public key path. Please resolve this exception before continuing");
            logger.error(e.getMessage());
        }finally{
            try {
                if (fis != null){
                    fis.close();
                }
            }catch(IOException e)   {
                logger.error("Unable to close the file public key file. Messaage :" +e.getMessage());
            }
        }
        // Null only when opening or sizing the key file failed, in which case every term keeps the
        // value it had before.
        if (publicKeyBytes != null){
            try {
                // The key file must hold an X.509 (SubjectPublicKeyInfo) encoded RSA public key.
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyBytes);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                PublicKey pubkey = kf.generatePublic(pubKeySpec);
                // The cipher decrypts with the public key, so only values encrypted with the
                // matching private key decode to meaningful text.
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.DECRYPT_MODE, pubkey);
 
                String value = "";
                value = props.getProperty("app.id");
                // appID and clientName are always reassigned, becoming "" when the property is
                // missing or does not decrypt. The other terms below keep their earlier values
                // when absent.
                appID=decryptString(value, cipher);
                
                value = props.getProperty("client.name");
                clientName=decryptString(value, cipher);
                
                value = props.getProperty("expiry.date");
                if(value != null && value.length() != 0){
                    
                    // Splits on the literal separator "~|!", escaped because | and ~ are regex
                    // characters. "X~|!Y" gives ["X","Y"]: X holds the start date and Y the expiry
                    // date.
                    String[] parts=value.split("\\~\\|\\!");
                    
                    if(parts == null || parts.length ==0){
                        logger.error("Unable to read the license file correctly. Please check the license installed.");
                        return false;
                    }
                   
                    value=decryptString(parts[0], cipher);
                    // Each part must decrypt to epoch milliseconds. An empty or non-numeric result
                    // makes parseLong throw NumberFormatException, which the catches below do not
                    // handle, so it leaves this method.
                    startDate.setTimeInMillis(Long.parseLong(value));

                    value=decryptString(parts[1], cipher);
                    expiryDate.setTimeInMillis(Long.parseLong(value));
                    
                    // The warning period is read only when the license is time-based; otherwise
                    // warningPeriod keeps its earlier value.
                    value = props.getProperty("warning.period");
                    value=decryptString(value, cipher);
                    if(value != null && !"".equals(value)){
                        warningPeriod=Integer.parseInt(value);
                    }
                }

                // A non-empty session count marks a session-limited license, and a value other
                // than -1 triggers the database check below. session.update.count must then also
                // be present and numeric.
                value = props.getProperty("max.session.count");
                value=decryptString(value, cipher);
                if(value != null && value.length() != 0){
                        maxSessions=Long.parseLong(value);
                        value = props.getProperty("session.update.count");
                        value=decryptString(value, cipher);
                        sessionUpdateCount=Long.parseLong(value);
                }
                    
                value = props.getProperty("url");
                value=decryptString(value, cipher);
                if(value != null && !value.equals("")){
                    // The URL is only stored here; nothing else in this class reads it.
                    url=value;
                }
                
                
                // Maps NewLicense to 0 and RenewLicense to 1, which selects the branch in
                // verifyDBEntry. Any other text leaves the earlier value.
                value = props.getProperty("license.type");
                value=decryptString(value, cipher);
                if ("NewLicense".equals(value)) {
                    licenseType = 0;
                } else if ("RenewLicense".equals(value)) {
                    licenseType = 1;
                }
                
                // Maps AppID to 0 and ClientName to 1, which selects the column used to find the
                // license_info row.
                value = props.getProperty("dependant.value");
                value=decryptString(value, cipher);
                if ("AppID".equals(value)) {
                    dependantValue = 0;
                } else if ("ClientName".equals(value)) {
                    dependantValue = 1;
                }
            } catch (InvalidKeySpecException ex) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(ex.getMessage());
            } catch (NoSuchAlgorithmException ex) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(ex.getMessage());
            } catch (NoSuchPaddingException ex) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(ex.getMessage());
            } catch (InvalidKeyException e) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(e.getMessage());
            }
        }       
        
        // The date check runs first. On failure the method returns at once and the session
        // database is not consulted.
        if (expiryDate.getTimeInMillis()!=0){
            
            //Validate the date
            result = checkTimeBasedLicense();
            if (!result){
                logger.error("Time Based License has expired. Please renew the license to continue using this application");
                return result;
            }
            // Time-based validity is only a starting value; a session check below can still turn
            // it to false.
            result = true;
        }
        
        //check the session based license against the DB
        if (maxSessions != -1 ) {
            Connection con = null;
            try {
                // The naming context comes from the listener, so the datasource is resolved in the
                // same environment.
                InitialContext ctx = MiddlewareValidationListener.getInitialContext();
                //look up the license datasource
                Object obj = ctx.lookup(DataSourceName);
                // A missing datasource fails the check, and with con still null the verification
                // block below is skipped.
                if(obj != null) {
                    if(isDebug)
                        logger.debug("Successfully obtained the datasource object for license DB");
                    con = ((DataSource) obj).getConnection();
                }else{
                    logger.error("Unable to locate datasource");
                    result = false;
                }
                if(con != null){
                    if(isDebug)
                        logger.debug("Successfully validated the connection to license DB");
                    // The database result replaces the date result, so a session mismatch fails
                    // even a license whose dates are valid.
                    if (verifyDBEntry(con)){
                        if(logger.isInfoEnabled())
                            logger.info("Session based license validated against the database entries SUCCESSFULLY.");
                        result =  true;
                    }else{
                        logger.error("Unable to verify integrity of DB entries. Please ascertain the validity of the license file");
                        result =  false;
                    }
                }
            }catch (SQLException e) {
                logger.fatal(e.getStackTrace());
                e.printStackTrace();
                logger.fatal("Exception Caught while writing to the Log DB");
            }catch (NamingException e) {
                logger.fatal(e.getStackTrace());
                e.printStackTrace();
                logger.fatal("Exception Caught while writing to the Log DB");
            } finally {
                // The connection is closed here whatever the outcome; verifyDBEntry closes only
                // its own statement and result set.
                if (con != null) {
                    try {
                    	con.close();
                    } catch (SQLException ex) {
                        logger.error(ex.getMessage());
                    }
                }
                
            }
        }
         return result;
    }
    
    /**
     * For each new license the admin/developer should create an entry in the database with the 
     * encrypted session count. This method assumes that such an entry has been made and validates
     * the information available in the database against the one provided in the license file for
     * integrity verification
     * @param con
     * @return - true if the database is valid and has not been tampered with.
     */
    private synchronized static boolean verifyDBEntry(Connection con){
        // Synchronized on the class, so concurrent validations do not interleave their updates to
        // SessionCounter.
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Starts true and is cleared by any failed comparison. Every row is still checked and its
        // count is still passed to SessionCounter after a failure.
        boolean result =  true;
        try {
            if (con != null) {
                logger.info("Validated the connection to the DB.");
                // For a new license every check runs: client name, max sessions, usage threshold
                // and staleness of the row.
                if (licenseType == 0){
                    String sql = null;
                    if (dependantValue == 1){
                        sql = "Select * from license_info where client_name = ?";
                        ps = con.prepareStatement(sql);
                        ps.setString(1,clientName);
                        rs = ps.executeQuery();
                    }else{
                        if (dependantValue == 0){
                            sql = "Select * from license_info where app_id = ?";
                            ps = con.prepareStatement(sql);
                            ps.setString(1,appID);
                            rs = ps.executeQuery();
                        }
                    }
                    // Stays null when dependantValue matched neither column, and then no rows are
                    // examined.
                    if ( rs != null) {
                        String sqlclientName = null;
                        while (rs.next()) {
                            sqlclientName = rs.getString("client_name");
                            // Even when the row was found by app_id, its client name must equal
                            // the decrypted name from the license file.
                            if (!clientName.equals(sqlclientName)) {
                                result=false;
                                logger.error("Failed to verify license. Please ascertain the integrity of the license present.");
                            }
                            String encString = rs.getString("max_sessions_enc");
                            // The stored maximum is decrypted with EncryptDecryptText, not with
                            // the license's RSA key, and must equal maxSessions exactly.
                            long sqlmaxSessions = Long.parseLong(EncryptDecryptText.decryptText(encString));
                            if (maxSessions != sqlmaxSessions) {
                                result= false;
                                logger.error("Failed to verify license. Please ascertain the integrity of the license present.");
                            }  
                            // This Calendar supplies only the current time that the staleness
                            // check uses.
                            Calendar sqlExpiryDate = Calendar.getInstance();
                            long currentTime = sqlExpiryDate.getTimeInMillis();
                            long sqlsessionUpdateCount = rs.getLong("session_update_count");
                            
                            double sessionThresholdFactor;
                            String sessionThresholdLimit = ConfigUtility
                                    .getProperty("license.mail.session.alert.threshold");
                            if (sessionThresholdLimit != null && !"".equals(sessionThresholdLimit) ) {
                                // The configured value is a percentage: "90" becomes 90/100.0 =
                                // 0.9. When it is absent or empty, 0.95 is used.
                                sessionThresholdFactor = (Integer.parseInt(sessionThresholdLimit) / 100.0);
                            }else {
                                sessionThresholdFactor =0.95; 
                            }
                            
                            // Truncated toward zero. For maxSessions 1000 and factor 0.95 the
                            // threshold is 950.
                            long sessionThreshold =  (long)((double)maxSessions * sessionThresholdFactor);
                            
                            // With threshold 950 and maximum 1000, a count of 960 sends the
                            // warning mail and 1010 sends the exceeded mail. Both cases fail
                            // verification.
                            if (sqlsessionUpdateCount >= sessionThreshold) {
                               
                                if (sqlsessionUpdateCount > maxSessions){
                                    //send a mail
                                    MailingProvider mailingProvider = MailingProviderFactory.getMailingProvider();
                                    try {
                                        
                                        String sessionLimitExceededMailContent = MailingProviderFactory.getSessionLimitExceededMailContent();
                                        // In the exceeded case "sessions left" is negative: 1000 -
                                        // 1010 gives -10.
                                        String sessionLimitExceededMailContentToSend = sessionLimitExceededMailContent +
                                                                                       "\n\t Total sessions used = "+ sqlsessionUpdateCount +
                                                                                       "\n\t Total sessions left = " + (maxSessions - sqlsessionUpdateCount) +
                                                                                       "\n\t Total sessions acquired ="+ maxSessions;
                                        MailingProviderFactory.setSessionLimitExceededMailContent(sessionLimitExceededMailContentToSend);
                                        mailingProvider.sendSessionLimitReachedMail();
                                        MailingProviderFactory.setSessionLimitExceededMailContent(sessionLimitExceededMailContent);
                                    }catch (MessagingException e) {
                                        logger.error(e.getStackTrace());
                                        }
                                    result=false;
                                    logger.fatal("Failed to verify license. The no of session usage has already exceeded.");}
                                else{
                                    //send a mail
                                    MailingProvider mailingProvider = MailingProviderFactory.getMailingProvider();
                                    try {
                                        
                                        String sessionLimitWarningMailContent = MailingProviderFactory.getSessionLimitWarningMailContent();
                                        // The template is extended, sent, and then restored in the
                                        // same way as the expiry mails.
                                        String sessionLimitWarningMailContentToSend = sessionLimitWarningMailContent +
                                                                                       "\n\t Total sessions used = "+ sqlsessionUpdateCount +
                                                                                       "\n\t Total sessions left = " + (maxSessions - sqlsessionUpdateCount) +
                                                                                       "\n\t Total sessions acquired ="+ maxSessions;
                                        MailingProviderFactory.setSessionLimitWarningMailContent(sessionLimitWarningMailContentToSend);
                                        mailingProvider.sendSessionLimitWarningMail();
                                        MailingProviderFactory.setSessionLimitWarningMailContent(sessionLimitWarningMailContent);
                                    }catch (MessagingException e) {
                                        logger.error(e.getStackTrace());
                                        }
                                    // Reaching the warning threshold also makes the license fail,
                                    // not just exceeding the maximum.
                                    result=false;
                                    logger.error("Session usage has reached the threshold limit.");
                                }
                            }
                            String sessionCountEnc = rs.getString("session_count_enc");
                            // The decrypted text has the form "count%millis", where the part after
                            // % is the epoch time of the last update.
                            String sessionCountwithTime = EncryptDecryptText.decryptText(sessionCountEnc);
                            String[] strArray = sessionCountwithTime.split("%");
                            long updateTime = Long.parseLong(strArray[1]);
                            
                            // entries not updated for more than two weeks are treated as tampered
                            if ((currentTime - updateTime > 2 * (7 * 24 * 60 * 60 * 1000))){
                                logger.error("Database entries for license information seem incorrect or have been been tampered with.");
                                result=false;
                            }
                            // The stored session count is passed to SessionCounter whatever the
                            // verification result for this row.
                            SessionCounter.setCurrentMaxSessionCount(Long.parseLong(strArray[0]) );
                          
                        }
                    }   
                }else if (licenseType ==1){
                    if (dependantValue == 1){
                        ps = con.prepareStatement("SELECT max_sessions_enc,session_count_enc FROM license_info WHERE client_name =?");
                        ps.setString(1,clientName);
                    }else{
                            ps = con.prepareStatement("SELECT max_sessions_enc,session_count_enc FROM license_info WHERE app_id =?");
                            ps.setString(1,appID);
                    }
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        String rsString =  rs.getString("max_sessions_enc") ;
                        String decString = EncryptDecryptText.decryptText(rsString);
                        long MaxSessions = 0;
                        // If decryption returns null, the stored maximum counts as 0, which
                        // matches only when maxSessions is also 0.
                        if (decString != null){
                            MaxSessions= Long.parseLong(decString);
                        }
                        if (MaxSessions != maxSessions) {
                            result=false;
                            logger.error("Mismatch between entries in the database and license. Unable to verify the license.");
                        }
                        String sessionCountEnc = rs.getString("session_count_enc");
                        String sessionCountwithTime = EncryptDecryptText.decryptText(sessionCountEnc);
                        String[] strArray = sessionCountwithTime.split("%");
                        // As in the new-license branch, the stored count is passed on even when
                        // the maximum did not match.
                        SessionCounter.setCurrentMaxSessionCount(Long.parseLong(strArray[0]) );
                        
                    }
    
                }
            }
        }catch(SQLException e){
            // A SQL or number-format failure makes the whole verification fail.
            logger.error("Exception caught while validating the integrity of the license." + e.getMessage());
            result = false;
        }catch(NumberFormatException e){
            logger.error("Exception caught while validating the integrity of the license." + e.getMessage());
            result = false;
        }finally{
            // The result set is closed before the statement that produced it. Each close has its
            // own catch, so one failing close does not stop the other.
            if (rs != null){
                try {
                    rs.close();
                }catch (SQLException e) {
                    logger.error(e.getMessage());
                }
            }
            if (ps != null){
                try {
                    ps.close();
                }catch (SQLException e) {
                    logger.error(e.getMessage());
                }
            }
        }
       return result;
    }

}
