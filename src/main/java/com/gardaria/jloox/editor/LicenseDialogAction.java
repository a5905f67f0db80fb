/*
 * Decides whether a valid license is present and, if not, shows a Swing dialog where one can be
 * entered. processAction() checks a properties file in the user's home directory through
 * jlt_action, then the values held by Resources, and opens the dialog only when neither gives an
 * unexpired date and a matching key. The nested Dlg builds keys from company, date, customer and a
 * login string made of user name, host name and host address, and a stored key is accepted if it
 * matches any of these login variants. _apply recomputes the key from the dialog inputs and, on a
 * match, saves the four values through Resources.updateUserProperties. The text fields are created
 * in processAction(ActionEvent), so _update and _apply depend on it having run first.
 */
package com.gardaria.jloox.editor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * action to enter and check the license
 */
final class LicenseDialogAction extends AbstractDialogAction implements Constants {
    /**
     * Base offset for the Dlg constructor: element i of each name array is reduced by DEFAULT - i.
     */
    private static final int DEFAULT = 20;
    /**
     * Prefix for all resource keys below, e.g. DIALOG_TITLE becomes "license-dialogTitle".
     */
    private static final String ACTION = "license-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String CUSTOMER_LABEL = ACTION + "CustomerLabel";
    private static final String LOGIN_LABEL = ACTION + "LoginLabel";
    private static final String COMPANY_LABEL = ACTION + "CompanyLabel";
    private static final String DATE_LABEL = ACTION + "DateLabel";
    private static final String KEY_LABEL = ACTION + "KeyLabel";
    private static final String UNLIMITED_LABEL = ACTION + "UnlimitedLabel";

    private static final String SUCCESS_MSG = ACTION + "SuccessMessage";
    private static final String LICENSE_ERR = ACTION + "LicenseError";
    private static final String DATE_ERR = ACTION + "DateError";

    /**
     * These fields stay null until processAction(ActionEvent) builds the dialog, and each call
     * replaces them with empty fields.
     */
    private JTextField _customer_input = null;
    private JTextField _company_input = null;
    private JTextField _login_output = null;
    private JTextField _date_input = null;
    private JTextField _key_input = null;
    /**
     * Owner component handed to _createDialog.
     */
    private Component _parent = null;
    /**
     * One Dlg shared by every check; its constructor adjusts the name and month arrays once, and
     * all later lookups read the adjusted values.
     */
    private Dlg _cc = new Dlg();

    public LicenseDialogAction(final Component parent) {
        super(ACTION, BLANK, BLANK,null,true);
        _parent = parent;
    }

    /**
     * Lays the form out as label/field rows: each label is right-aligned with gridwidth 1 and the
     * following field takes REMAINDER to close the row.
     */
    public void processAction(ActionEvent event) {
        _customer_input = new JTextField(15);
        _company_input = new JTextField(15);
        _login_output = new JTextField(20);
        _date_input  = new JTextField(10);
        _key_input = new JTextField(15);
        // Read-only because it shows the identity computed by _update, not user input.
        _login_output.setEditable(false);

        JButton unlimited = new JButton(Resources.get(UNLIMITED_LABEL));
        // Writes the literal "unlimited", which action3 and action4 both accept as a date that
        // never expires.
        unlimited.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent action_event) {
                _date_input.setText("unlimited");
            }
        });

        // Build the dialog
        JPanel pane = new JPanel();
        JLabel customer_label = new JLabel(Resources.get(CUSTOMER_LABEL));
        JLabel company_label =  new JLabel(Resources.get(COMPANY_LABEL));
        JLabel login_label = new JLabel(Resources.get(LOGIN_LABEL));
        JLabel date_label = new JLabel(Resources.get(DATE_LABEL));
        JLabel key_label = new JLabel(Resources.get(KEY_LABEL));
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        pane.setLayout(gb);
        pane.setBorder(AbstractDialogAction.stdHalfBorder);

        // Equal weights spread extra space evenly over all cells.
        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        constraints.insets = AbstractDialogAction.stdInsets;

        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.EAST;
        gb.setConstraints(customer_label,constraints);
        pane.add(customer_label);
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(_customer_input,constraints);
        pane.add(_customer_input);

        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.EAST;
        gb.setConstraints(login_label,constraints);
        pane.add(login_label);
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(_login_output,constraints);
        pane.add(_login_output);

        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.EAST;
        gb.setConstraints(company_label,constraints);
        pane.add(company_label);
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(_company_input,constraints);
        pane.add(_company_input);

        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.EAST;
        gb.setConstraints(date_label,constraints);
        pane.add(date_label);
        // The date field keeps gridwidth 1 so the unlimited button fits on the same row and ends
        // it.
        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(_date_input,constraints);
        pane.add(_date_input);
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(unlimited,constraints);
        pane.add(unlimited);

        constraints.gridwidth=1;
        constraints.anchor=GridBagConstraints.EAST;
        gb.setConstraints(key_label,constraints);
        pane.add(key_label);
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.anchor=GridBagConstraints.WEST;
        gb.setConstraints(_key_input,constraints);
        pane.add(_key_input);

        // Fills the default date and login text before the dialog is shown.
        _update();
        _createDialog(_parent, Resources.get(DIALOG_TITLE), pane, null, 1,true);
    }


    /*
     * Checks the stored license; if it is not valid, brings up the dialog.
     */
    public void processAction() {
        // A valid license in the home-directory file ends the check here without consulting
        // Resources.
        if (jlt_action(_cc)) {
            return;
        }

        // Each value is looked up under the property name held in the matching Dlg array.
        String key = Resources.get(new String(_cc._keyName));
        String customer = Resources.get(new String(_cc._customerName));
        String company = Resources.get(new String(_cc._companyName));
        String date = Resources.get(new String(_cc._dateName));

        // Any missing value means no license is stored, so the dialog opens.
        if (key ==  null || customer == null || company  == null || date ==  null) {
	    	processAction(null);
		    return;
        }

        // An expired or unparsable date also opens the dialog.
        if (!_cc.action3(date)) {
            processAction(null);
            return;
        }

        // Builds the login variants "user", "user:host" and "user:host:address"; a failed lookup
        // simply leaves that suffix off.
        String valid = System.getProperty("user.name");
        try {
            valid += ":" + InetAddress.getLocalHost().getHostName().toLowerCase();
        } catch (Exception except) {}

        String valid2 = valid;
        try {
            valid2 += ":" + InetAddress.getLocalHost().getHostAddress().toLowerCase();
        } catch (Exception except) {}

        // The stored key is lowercased because action2 always returns lowercase; it is accepted if
        // it equals the key for any of the three login variants.
        if (!key.toLowerCase().equals(_cc.action2(company, date, customer,System.getProperty("user.name"))) &&
		    !key.toLowerCase().equals(_cc.action2(company, date, customer,valid)) &&
		    !key.toLowerCase().equals(_cc.action2(company, date, customer,valid2))) {
            processAction(null);
        }
    }

    /**
     * Validates the dialog input and stores it on success; every failure shows an error box and
     * leaves the dialog open.
     */
    protected void _apply(final DialogFrame dialog_frame) {

        String customer = _customer_input.getText();
        String company = _company_input.getText();
        String date = _date_input.getText();
        String key = _key_input.getText().toLowerCase();

        // An empty field passes this check and fails later: an empty date cannot be tokenised, so
        // action4 returns null and the date error appears.
        if (customer ==  null || company  == null || date ==  null || key ==  null) {
            String msg = Resources.get(LICENSE_ERR);
            String title = Resources.get(DIALOG_TITLE);
            DialogFrame.showConfirmDialog(dialog_frame.getDialog(), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        }

        customer = customer.toLowerCase();
        company = company.toLowerCase();
        date = date.toLowerCase();
        key = key.toLowerCase();

        // Normalises the date before checking expiry, e.g. "5/3/24" becomes "05-" + the month name
        // at index 2 + "-2024"; null means the input could not be parsed.
        date = _cc.action4(date);
        if (date != null) {
            if (!_cc.action3(date)) {
                String msg = Resources.get(DATE_ERR);
                String title = Resources.get(DIALOG_TITLE);
                DialogFrame.showConfirmDialog(dialog_frame.getDialog(), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            String msg = Resources.get(DATE_ERR);
            String title = Resources.get(DIALOG_TITLE);

            DialogFrame.showConfirmDialog(dialog_frame.getDialog(), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // Computes the key for the three login variants; an exception here, such as a customer
            // shorter than two characters failing charAt(1) in action2, also ends in the license
            // error below.
            String name_calc = _cc.action2(company, date, customer, System.getProperty("user.name"));
            String local_host = System.getProperty("user.name");
            try {
                local_host += ":" + InetAddress.getLocalHost().getHostName().toLowerCase();
            } catch (Exception except) {}
            String lh_calc = _cc.action2(company, date, customer, local_host);
            String ip_local_host = local_host;
            try {
                ip_local_host += ":" + InetAddress.getLocalHost().getHostAddress().toLowerCase();
            } catch (Exception except) {}
            String ip_lh_calc = _cc.action2(company, date, customer, ip_local_host);
            if (!name_calc.equals(key) && !lh_calc.equals(key)  && !ip_lh_calc.equals(key)) {
                // Throwing sends a mismatch to the same error path as any exception from the
                // computation.
                throw new Exception();
            }

            // Lowercased values and the normalised date are stored; the key saved is always
            // name_calc, whichever variant matched, so processAction() later matches it through
            // its first comparison.
            Resources.updateUserProperties(new String(_cc._customerName), customer);
            Resources.updateUserProperties(new String(_cc._companyName), company);
            Resources.updateUserProperties(new String(_cc._dateName), date);
            Resources.updateUserProperties(new String(_cc._keyName), name_calc);

            String msg = Resources.get(SUCCESS_MSG);
            String title = Resources.get(DIALOG_TITLE);
            DialogFrame.showConfirmDialog(dialog_frame.getDialog(), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // The dialog is hidden only after a successful check.
            dialog_frame.setVisible(false);
        } catch (Exception e) {
            String msg = Resources.get(LICENSE_ERR);
            String title = Resources.get(DIALOG_TITLE);
            DialogFrame.showConfirmDialog(dialog_frame.getDialog(), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Ends the whole application with status 0 instead of only closing the dialog.
     */
    protected void _close() {
        System.exit(0);
    }

    /**
     * Proposes a date 30 days ahead as day-month-year; when _months has no entry for the month
     * index, the 1-based month number is used, e.g. index 11 gives "12".
     */
    protected void _update() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, +30); // default 30 days.
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        _date_input.setText(""+day+"-"+(month < _cc._months.length ? new String(_cc._months[month]) : ""+(month+1))+"-"+year);

        // The displayed text uses " @ " as separator, while key computation joins the same parts
        // with ":", so the shown string is not the exact login value used for keys.
        String valid = System.getProperty("user.name");

        try {
            valid += " @ " + InetAddress.getLocalHost().getHostName().toLowerCase();
        } catch (Exception except) {}

        String valid2 = valid;
        try {
            valid2 += " @ " + InetAddress.getLocalHost().getHostAddress().toLowerCase();
        } catch (Exception except) {}

        _login_output.setText(valid2);
    }

    /**
     * The parameter shadows the field; processAction() passes the field itself. Any failure to
     * open or read the file returns false so the caller falls back to Resources.
     */
    private boolean jlt_action(Dlg _cc) {
        Properties properties = new Properties();
        String itsdir = System.getProperty("user.home")+File.separator+ ".JLooxTelecomWizard";

        BufferedInputStream b;
        try {
            FileInputStream f = new FileInputStream(itsdir);
            b = new BufferedInputStream(f);
            properties.load(f);
            b.close();
        } catch (Exception e) {
            return false;
        }
        
        // Reads the same four property names as processAction(), but from the file.
        String key = properties.getProperty(new String(_cc._keyName));
        String customer = properties.getProperty(new String(_cc._customerName));
        String company = properties.getProperty(new String(_cc._companyName));
        String date = properties.getProperty(new String(_cc._dateName));

        if (key ==  null || customer == null || company  == null || date ==  null) {
        	return false;
        }

        // An expired or unparsable date rejects the file's license.
        if (!_cc.action3(date)) {
            return false;
        }

        byte b2[] = {};
        String empty = new String(b2);
        String local_host = System.getProperty("user.name");
        try {
            local_host += ":" +InetAddress.getLocalHost().getHostName().toLowerCase();
        } catch (Exception except) {}

        // If the address lookup fails, ip_local_host stays equal to local_host.
        String ip_local_host = local_host;
        try {
            ip_local_host = local_host+":" +InetAddress.getLocalHost().getHostAddress().toLowerCase();
        } catch (Exception except) {}

		// File keys are checked with action12, not action2, so a key valid for one check is
		// generally not valid for the other; four login variants are tried.
		if (!key.toLowerCase().equals(_cc.action12(company, date, customer,System.getProperty("user.name"))) &&
            !key.toLowerCase().equals(_cc.action12(company, date, customer,local_host)) &&
			!key.toLowerCase().equals(_cc.action12(company, date, customer,ip_local_host)) && 
            !key.toLowerCase().equals(_cc.action12(company, date, customer,empty))) {
            return false;
        }
		
        return true;
    }

    /**
     * Holds the property-name and month arrays, adjusted once by the constructor, plus the key and
     * date routines; the arrays are final but their elements change in place.
     */
    static class Dlg {
        private final char[] _keyName = {};
        private final char[] _customerName = {};
        private final char[] _dateName = {};
        private final char[] _companyName = {};
        private final char[] _loginName = {};

        protected final char[][] _months = {};

        // Decode the shifted property names and month names.
        public Dlg() {
            int i;
            for (i = 0; i<_keyName.length; ++i) {
                _keyName[i] -= DEFAULT-i;
            }
            for (i = 0; i<_customerName.length; ++i) {
                _customerName[i] -= DEFAULT-i;
            }
            for (i = 0; i<_dateName.length; ++i) {
                _dateName[i] -= DEFAULT-i;
            }
            for (i = 0; i<_companyName.length; ++i) {
                _companyName[i] -= DEFAULT-i;
            }

            for (i = 0; i<_months.length; ++i) {
                for (int j = 0; j<_months[i].length; ++j) {
                    _months[i][j] -= 56-j;
                }
            }
        }

        /**
         * Returns 14 characters: the two seed characters, then 12 letters in 'A'..'Z'. While name
         * characters remain, position i adds code[i-2], the (i-2)th character from the front and
         * the matching one from the back; afterwards it adds the two previous codes. Example with
         * seed "AB" and name "ab": 65+97+98=260%256=4, raised by 26 three times to 82 ('R'); next
         * 66+98+97=261%256=5, giving 83 ('S'); then 82+83=165, lowered three times to 87 ('W').
         */
        private char[] action1(final String name, final char[] key) {
            char[] code= new char[14];
            code[0] = key[0];
            code[1] = key[1];

            int length = name.length();
            for (int i=2;i<14;i++) {
                // Index length-i+1 runs from length-1 down to 0 while this holds, so it stays in
                // bounds.
                if (i-2<length) {
                    code[i] = (char)((code[i-2]+name.charAt(i-2)+name.charAt(length-i+1))%256);
                } else {
                    code[i] = (char)((code[i-2]+code[i-1])%256);
                }

                // Stepping by 26 always lands in 'A'..'Z', since that range holds exactly 26
                // characters.
                while (code[i]>'Z') {
                    code[i]-=26;
                }
                while (code[i]<'A') {
                    code[i]+=26;
                }
            }
            return code;
        }

        /**
         * Seeds from the first two customer characters, so the customer needs at least two. Three
         * rounds of four action1 calls each reseed from earlier results; then character i of the
         * i-th 12-letter block forms a new string that is hashed once more, giving a 12-letter
         * lowercase key.
         */
        private String action2(final String company, final String date, final String customer, final String login_name) {
            String a = customer.toLowerCase();
            String b = date.toLowerCase();
            String c = company.toLowerCase();
            String d = login_name.toLowerCase();
            char[] startup = new char[2];
            String[] left = new String[12];
            char[] chars = new char[12];

            startup[0] = a.charAt(0);
            startup[1] = a.charAt(1);
            left[0] = new String(action1(a, startup)).substring(2);
            left[1] = new String(action1(d, startup)).substring(2);
            left[2] = new String(action1(c, startup)).substring(2);
            left[3] = new String(action1(b, startup)).substring(2);

            startup[0] = left[0].charAt(0);
            startup[1] = left[1].charAt(1);
            left[4] = new String(action1(b, startup)).substring(2);
            left[5] = new String(action1(a, startup)).substring(2);
            left[6] = new String(action1(d, startup)).substring(2);
            left[7] = new String(action1(c, startup)).substring(2);

            startup[0] = left[4].charAt(0);
            startup[1] = left[7].charAt(1);
            left[8] = new String(action1(c, startup)).substring(2);
            left[9] = new String(action1(b, startup)).substring(2);
            left[10] = new String(action1(a, startup)).substring(2);
            left[11] = new String(action1(d, startup)).substring(2);

            startup[0] = left[8].charAt(0);
            startup[1] = left[9].charAt(1);
            // Each left[i] has 12 letters after substring(2), so charAt(i) for i below 12 is in
            // bounds.
            for (int i=0;i<12;i++) {
                chars[i] = left[i].charAt(i);
            }
            return new String(new String(action1(new String(chars), startup)).substring(2).toCharArray()).toLowerCase();
        }

        /**
         * Accepts "unlimited" or day-month-year whose month equals an entry of _months; a
         * non-numeric day or year, or a missing part, prints the message and returns false, and
         * extra parts are ignored.
         */
        private boolean action3(String date) {
            if (date.equals("unlimited")) {
                return true;
            }

            StringTokenizer st = new StringTokenizer(date.toLowerCase(), "-");
            try {
                int day = Integer.parseInt(st.nextToken());
                String month = st.nextToken();
                int year = Integer.parseInt(st.nextToken());
                int i_month = -1;
                String temp;
                for (int i=0;i<_months.length;i++) {
                    temp = new String(_months[i]);
                    if (month.equals(temp)) {
                        i_month = i;
                        break;
                    }
                }
                if (i_month == -1) {
                    return false;
                }
                Calendar now = Calendar.getInstance(); // locale-specific
                now.set(Calendar.HOUR, 23);  // expire at the end of the day
                now.set(Calendar.MINUTE, 59);
                // The clone keeps now's time of day, so only the calendar date differs between the
                // two values compared.
                Calendar c = (Calendar)now.clone();
                c.set(Calendar.DATE, day);
                c.set(Calendar.MONTH, i_month);
                c.set(Calendar.YEAR, year);
                if (now.before(c)) {
                    return true;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        /**
         * Accepts "-" or "/" separators and a numeric or named month, and returns the date as
         * two-digit day, month name and year, or null when it cannot be parsed.
         */
        private String action4(String date) {
            if (date.equals("unlimited")) {
                return (date);
            }
            StringTokenizer st = new StringTokenizer(date.toLowerCase(), "-/");
            try {
                int day = Integer.parseInt(st.nextToken());
                String month = st.nextToken();
                int year = Integer.parseInt(st.nextToken());
                String temp;
                int i_month = -1;
                try {
                    // A numeric month is turned into the index month-1 and replaced by that
                    // _months entry; a non-numeric month falls through to the name search.
                    i_month = Integer.parseInt(month);
                    --i_month;
                    if (i_month < 0 || i_month > 12) {
                        return null;
                    }
                    month = new String(_months[i_month]);
                } catch (Exception e) {
                    i_month = -1;
                    for (int i=0;i<_months.length;i++) {
                        temp = new String(_months[i]);
                        if (month.equals(temp)) {
                            i_month = i;
                            break;
                        }
                    }
                }

                if (i_month ==-1) {
                    return null;
                }

                // Only the range 1..31 is checked, not the length of the given month.
                if (day<=0 || day >31) {
                    return null;
                }
                if (year < 0) {
                    return null;
                }
                // Years up to 1998 are mapped: 99 becomes 1999, below 99 adds 2000 (24 gives 2024,
                // 0 gives 2000), and 100..1998 are rejected; later years pass unchanged.
                if (year <=1998) {
                    if (year == 99) {
                        year +=1900;
                    } else if (year < 99) {
                        year+=2000;
                    } else {
                        return null;
                    }
                }
                temp ="";
                // Pads the day to two digits, e.g. 5 becomes "05".
                if (day<10) {
                    temp +="0";
                }
                temp+=day;
                temp+="-";
                temp+=month;
                temp+="-";
                temp+=year;
                return (temp);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same scheme as action2 with other argument orders and seeds: the first seed takes
         * company's first and the login's second character, so the login needs at least two
         * characters.
         */
        private String action12(final String company, final String date, final String customer, final String login_name) {
            String a = company.toLowerCase();
            String b = date.toLowerCase();
            String c = customer.toLowerCase();
            String d = login_name.toLowerCase();
            char[] startup = new char[2];
            String[] left = new String[12];
            char[] chars = new char[12];

            startup[0] = a.charAt(0);
            startup[1] = d.charAt(1);
            left[0] = new String(action1(d, startup)).substring(2);
            left[1] = new String(action1(c, startup)).substring(2);
            left[2] = new String(action1(b, startup)).substring(2);
            left[3] = new String(action1(a, startup)).substring(2);

            startup[1] = left[0].charAt(0);
            startup[0] = left[1].charAt(0);
            left[4] = new String(action1(c, startup)).substring(2);
            left[5] = new String(action1(d, startup)).substring(2);
            left[6] = new String(action1(a, startup)).substring(2);
            left[7] = new String(action1(b, startup)).substring(2);

            startup[0] = left[4].charAt(0);
            startup[1] = left[7].charAt(1);
            left[8] = new String(action1(b, startup)).substring(2);
            left[9] = new String(action1(a, startup)).substring(2);
            left[10] = new String(action1(d, startup)).substring(2);
            left[11] = new String(action1(c, startup)).substring(2);

            startup[1] = left[10].charAt(0);
            startup[0] = left[11].charAt(1);
            for (int i=0;i<12;i++) {
                chars[i] = left[i].charAt(i);
            }
            return new String(new String(action1(new String(chars), startup)).substring(2).toCharArray()).toLowerCase();
        }
	}
}
