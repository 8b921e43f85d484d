public class Gems extends GemsApplet
{
    public String getAppletInfo()
    {
        return "-= Gems =-\n" +
               "Copyright (c) 2004-2014 Sample Studio (www.studio.example)\n" +
               "Programming: Alex Example\n" +
               "Graphics: Sam Example";
    }
}
