package r3;

/** A hook of the login module, run when a sign-in ends outside the login screen. */
public class LoginMenuItem {
    public interface IClick {
        void onClick();
    }

    public final IClick clickListener;

    public LoginMenuItem(IClick clickListener) {
        this.clickListener = clickListener;
    }
}
