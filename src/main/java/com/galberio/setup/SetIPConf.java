/*
 * Applies a network setup, either taken from command-line arguments or reloaded from the Expertsh
 * store when the first argument is "noreconf". It fills the six slots of
 * Configuration.dataNetConf: hostname, address, mask, gateway, dns1 and dns2. Argument values are
 * also written back through setConfig.sh. It then writes /etc/hostname, /etc/hosts,
 * /etc/resolv.conf and /etc/network/interfaces from those slots. The interfaces file describes
 * either a wireless or a wired interface, using DHCP or static addressing.
 */
package com.galberio.setup;

import com.dalsemi.tininet.TININet;
import com.galberio.Expertsh;

import java.io.FileOutputStream;
import java.net.URLDecoder;

public class SetIPConf {
    public static void main(String[] args) throws Exception {
        // In "noreconf" mode all six slots are reloaded from the store and nothing is written back
        // through setConfig.sh. The wifi settings are also read from the store further down,
        // unless eleven arguments are given.
        if (args[0].equals("noreconf")) {
            System.out.println("Rereading configuration...");
            Configuration.dataNetConf[0] = Expertsh.get("net_hostname").getBytes();
            Configuration.dataNetConf[1] = Expertsh.get("net_address").getBytes();
            Configuration.dataNetConf[2] = Expertsh.get("net_mask").getBytes();
            Configuration.dataNetConf[3] = Expertsh.get("net_gateway").getBytes();
            Configuration.dataNetConf[4] = Expertsh.get("net_dns1").getBytes();
            Configuration.dataNetConf[5] = Expertsh.get("net_dns2").getBytes();
        } else {
            // Argument layout: args[0] hostname, args[1] DHCP flag, args[2..6] address, mask,
            // gateway, dns1, dns2, args[8] wifi enable, args[9] SSID, args[10] password. Every
            // network value except the wifi ones is URL-decoded first.
            Configuration.dataNetConf[0] = URLDecoder.decode(args[0], "UTF-8").getBytes();
            // With DHCP on, the address slot holds the literal "DHCP" and slots 2 to 5 are not
            // assigned here, so they keep whatever Configuration already held.
            if (args[1].equals("true")) {
                Configuration.dataNetConf[1] = "DHCP".getBytes();
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dhcp_enabled", "true"}).waitFor();
            } else {
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dhcp_enabled", "false"}).waitFor();
                Configuration.dataNetConf[1] = URLDecoder.decode(args[2], "UTF-8").getBytes();
                Configuration.dataNetConf[2] = URLDecoder.decode(args[3], "UTF-8").getBytes();
                Configuration.dataNetConf[3] = URLDecoder.decode(args[4], "UTF-8").getBytes();

                Configuration.dataNetConf[4] = URLDecoder.decode(args[5], "UTF-8").getBytes();
                Configuration.dataNetConf[5] = URLDecoder.decode(args[6], "UTF-8").getBytes();
            }
            // a line break would start a new line, an entry or directive of its own, in the files below
            String values = args.length == 11 ? args[9] + args[10] : "";
            // The joined text covers all six slots and, with eleven arguments, the SSID and
            // password. A single CR or LF anywhere aborts the run before any store or file write.
            for (byte[] value : Configuration.dataNetConf)
                values += new String(value);
            if (values.indexOf('\n') >= 0 || values.indexOf('\r') >= 0) {
                System.err.println("Line break in a value, discarding configuration");
                return;
            }

            // Each setConfig.sh call is waited for, so the store updates run one after another in
            // this order.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_hostname", new String(Configuration.dataNetConf[0])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_address", new String(Configuration.dataNetConf[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_mask", new String(Configuration.dataNetConf[2])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_gateway", new String(Configuration.dataNetConf[3])}).waitFor();

            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dns1", new String(Configuration.dataNetConf[4])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dns2", new String(Configuration.dataNetConf[5])}).waitFor();
        }


        // An empty hostname falls back to a generated name, so the hostname files never get an
        // empty name.
        String hostname = new String(Configuration.dataNetConf[0]);
        if (hostname.length() == 0) {
            byte[] temp = TININet.getEthernetAddress();

            // Uses only the first three bytes of the Ethernet address. Each byte is converted by
            // Setup.toMacAddressString and appended after the fixed prefix.
            hostname = "netman63" + Setup.toMacAddressString(temp[0]) + Setup.toMacAddressString(temp[1]) + Setup.toMacAddressString(temp[2]);
        }


        // Both files are truncated and rewritten. This happens before the address check, so an
        // invalid address still leaves the new hostname in place.
        FileOutputStream fout = new FileOutputStream("/etc/hostname");
        fout.write(hostname.getBytes());
        fout.write('\n');
        fout.close();
        fout = new FileOutputStream("/etc/hosts");
        fout.write(("127.0.0.1\t" + hostname + "\tlocalhost.localdomain\tlocalhost\n").getBytes());
        fout.close();

        String ip = new String(Configuration.dataNetConf[1]);
        // When validIP rejects the address, resolv.conf and the interfaces file are left
        // untouched.
        if (!Setup.validIP(ip)) {
            System.err.println("Invalid IP, discarding configuration");
            return;
        }
        // For DHCP, resolv.conf is not rewritten. In the static case, empty DNS slots are skipped,
        // so with both empty the file ends up empty.
        if (!ip.equalsIgnoreCase("DHCP")) {
            fout = new FileOutputStream("/etc/resolv.conf");
            if (Configuration.dataNetConf[4].length > 0) {
                fout.write("nameserver ".getBytes());
                fout.write(Configuration.dataNetConf[4]);
                fout.write('\n');
            }
            if (Configuration.dataNetConf[5].length > 0) {
                fout.write("nameserver ".getBytes());
                fout.write(Configuration.dataNetConf[5]);
                fout.write('\n');
            }

            fout.close();
        }
        boolean wifiEnable;
        String wifissid;
        String wifipwd;
        fout = new FileOutputStream("/etc/network/interfaces");
        // Exactly eleven arguments switch the wifi settings to the command line. Any other count,
        // including "noreconf", reads them from the store.
        if (args.length == 11) {
            wifiEnable = args[8].equals("true");
            wifissid = args[9];
            wifipwd = args[10];
        } else {
            wifiEnable = Expertsh.getBool("wifi_enable");
            wifissid = Expertsh.get("wifi_ssid");
            wifipwd = Expertsh.get("wifi_password");
        }
        if (wifiEnable) {
            System.err.println("Configuring wifi network.");
            fout.write("auto lo wlan0\niface lo inet loopback\n".getBytes());
            // Both branches write the same loopback lines. Only the interface name differs: wlan0
            // with wpa-ssid and wpa-psk lines, or eth0.
            if (ip.equalsIgnoreCase("DHCP")) {
                fout.write("iface wlan0 inet dhcp\n".getBytes());
            } else {
                fout.write("iface wlan0 inet static\n".getBytes());
                fout.write(("address " + ip).getBytes());
                fout.write('\n');
                fout.write("netmask ".getBytes());
                fout.write(Configuration.dataNetConf[2]);
                fout.write('\n');
                // The gateway line is optional. A static setup always gets address and netmask
                // lines, even when the mask slot is empty.
                if (Configuration.dataNetConf[3].length > 0) {
                    fout.write("gateway ".getBytes());
                    fout.write(Configuration.dataNetConf[3]);
                    fout.write('\n');
                }
            }
            fout.write(("wpa-ssid \"" + wifissid + "\"\n").getBytes());
            fout.write(("wpa-psk \"" + wifipwd + "\"").getBytes());
        } else {
            System.err.println("Configuring wired network.");
            fout.write("auto lo eth0\niface lo inet loopback\n".getBytes());
            if (ip.equalsIgnoreCase("DHCP")) {
                fout.write("iface eth0 inet dhcp\n".getBytes());
            } else {
                fout.write("iface eth0 inet static\n".getBytes());
                fout.write(("address " + ip).getBytes());
                fout.write('\n');

                fout.write("netmask ".getBytes());
                fout.write(Configuration.dataNetConf[2]);
                fout.write('\n');

                if (Configuration.dataNetConf[3].length > 0) {
                    fout.write("gateway ".getBytes());
                    fout.write(Configuration.dataNetConf[3]);
                    fout.write('\n');
                }
            }
        }
        fout.close();
    }
}
