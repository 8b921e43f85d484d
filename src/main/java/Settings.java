/**
 * What the player chose, kept for a registered player as the client's user data.
 */
public class Settings
{
    public int game;

    public void storeUserData(String userData)
    {
        game = Integer.parseInt(userData);
    }

    public String loadUserData()
    {
        return String.valueOf(game);
    }
}
