/*
 * Loads images from the application's resources into static fields of Menu, Map, Character and
 * CPU: menu loads them for the main menu, game for a level. A failed load prints its stack trace
 * and leaves that field, and the later ones in the same try, unchanged.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Load 
{
static void menu() 
{
try 
 {   
  Menu.Cell = Image.createImage("/Graphics/m0.png"); //ресурсы меню   
  Menu.Logo = Image.createImage("/Graphics/logo.png");    
 } 
catch (IOException e) 
 {
  e.printStackTrace();  
 }
}

static void game() //ресурсы самой игры
{
try 
 {   
  Menu.icon = Image.createImage("/Graphics/icon.png");
  Menu.home = Image.createImage("/Graphics/home.png");
  Menu.play = Image.createImage("/Graphics/play.png");    
  Map.Layer1 = Image.createImage("/Graphics/a_0.png");
  Map.Layer2 = Image.createImage("/Graphics/c_0.png");    
  Character.legs = Image.createImage("/Graphics/legs.png");
  Character.head = Image.createImage("/Graphics/head.png");
  CPU.unitHeadImage = Image.createImage("/Graphics/uh_0.png");
  CPU.unitLegsImage = Image.createImage("/Graphics/ul_0.png");
 } 
catch (IOException e) 
 {
  e.printStackTrace();  
 }
}
}
