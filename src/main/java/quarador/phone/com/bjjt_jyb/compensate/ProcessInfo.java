package quarador.phone.com.bjjt_jyb.compensate;

/**
 * One row of the accident-clause lists: the clause text, its picture and whether it is checked.
 */
public class ProcessInfo {
    private String packageName;
    private int mipmap;
    private boolean checked;

    public ProcessInfo(String packageName, int mipmap, boolean checked) {
        this.packageName = packageName;
        this.mipmap = mipmap;
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMipmap() {
        return mipmap;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
