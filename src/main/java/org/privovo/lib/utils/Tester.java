/*
 * Prints the paths that Configurator.resolveApplicationDirectory returns for this class at depths
 * 0, 1 and 2, between a start and an end message. All three calls run before any path is printed,
 * so an exception from one of them ends the run with no path shown.
 */
package org.privovo.lib.utils;

import java.nio.file.Path;

import org.privovo.lib.utils.cfg.Configurator;

/**
 * Just some jar test and runner.
 */
public class Tester {

    public static void main(String[] args) throws Exception {
        System.out.println("Tester kickoff...");

        Path depth0Path = Configurator.resolveApplicationDirectory(Tester.class, 0);
        Path depth1Path = Configurator.resolveApplicationDirectory(Tester.class, 1);
        Path depth2Path = Configurator.resolveApplicationDirectory(Tester.class, 2);

        System.out.println("Configurator-AppDirResolve for Tester.class and depth 0: " + depth0Path);
        System.out.println("Configurator-AppDirResolve for Tester.class and depth 1: " + depth1Path);
        System.out.println("Configurator-AppDirResolve for Tester.class and depth 2: " + depth2Path);

        System.out.println("Tester done. Bye!");
    }
}
