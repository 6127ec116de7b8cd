package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of endpoint modules, one class per job area in standin.server.modules. A name whose
 * class is not written yet is skipped, so each job adds its own class without editing this file;
 * a job area not listed here adds its name.
 */
final class Modules {

    private static final String[] NAMES = {
            "Start", "Onboarding", "Dashboard", "Signing", "AadhaarSigning", "Lists", "Kyc", "Settings",
            "Plans", "Payments", "Enrolment", "Dsc", "Video",
    };

    static List<Module> load() {
        List<Module> modules = new ArrayList<>();
        for (String name : NAMES) {
            Class<?> type;
            try {
                type = Class.forName("standin.server.modules." + name);
            } catch (ClassNotFoundException notWrittenYet) {
                continue;
            }
            try {
                modules.add((Module) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make module " + name, e);
            }
        }
        return modules;
    }

    private Modules() {
    }
}
