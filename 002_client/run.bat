@echo off
rem Starts the display app. This folder holds dpiclient.jar, lib\ and this file; the app's restart
rem (automatic update, Ctrl+R) runs this file again, so a build that the update left in
rem temp\ is put in place first, once the ending app has let go of the old jar.
rem The site's arguments, each "-name;value" (see the README):
set ARGS="-mmsi;257000000" "-token;site-token" "-eta;true" "-deaf;true" "-ticker;https://news.example/rss.xml"
cd /d "%~dp0"
if exist temp\dpiclient.jar (
    timeout /t 5 /nobreak >nul
    copy /y temp\dpiclient.jar dpiclient.jar >nul
)
start "" javaw -jar dpiclient.jar %ARGS%
