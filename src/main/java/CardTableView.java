/*
 * Draws a solitaire table from the game model held by a BoardComponent and maps screen points back
 * to table slots. paint reads the model from the widget on each call, then draws the background,
 * stock, foundations and the seven tableau columns, and last the held cards and the hand pointer
 * above them. stackX and stackY place the held cards either at the cursor's slot or at the last
 * touch point. hitTest uses the same layout fields and card size as paint, so slot numbers 0 to 12
 * line up with what is drawn. The card images are static and loaded by the first instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardTableView implements Paintable
{
    /**
     * Model being drawn. It is set at the start of each paint and read by stackX and stackY, so
     * those two rely on paint having set it first.
     */
    private Solitaire state = null;
    private static Image backgroundImage;
    private static Sprite cardSprites;
    private static Image cardBackImage;
    private static Sprite handSprite;
    private static Image modeXImage;
    private static Image modeOImage;
    /**
     * Layout values in pixels, read by hitTest and paint. This class never assigns them.
     */
    int slotX;
    int slotY;
    int gapWidth;
    int stackStartX;
    int stackSpacing;
    int fieldStartX;
    int fieldStartY;
    int fieldSpacing;
    int stackStep;
    /**
     * Size of one card frame, used for slot widths and for the face-down step of cardHeight / 10.
     */
    private int cardWidth;
    int cardHeight;
    /**
     * Last touch point, or -1 when the held cards follow the keyboard cursor instead.
     */
    private int touchX;
    private int touchY;
    
    CardTableView()
    {
        // All the static images are loaded together, so a null background means none are loaded
        // yet. Later instances reuse them.
        if (CardTableView.backgroundImage == null)
        {
            CardTableView.backgroundImage = ImageLoader.load(MainController.appPath + "/bg.png");
            CardTableView.cardBackImage = ImageLoader.load(MainController.resourcePath + "/cardBg.png");
            // The card sheet is cut into 13 by 4 frames, and a card value v is drawn as frame v -
            // 1.
            CardTableView.cardSprites = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + "/cards.png"), 13, 4);
            CardTableView.handSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + "/hand.png"), 2, 1);
            CardTableView.modeXImage = ImageLoader.load(MainController.resourcePath + "/modeX.png");
            CardTableView.modeOImage = ImageLoader.load(MainController.resourcePath + "/modeO.png");
        }
        // Sprite width and height are those of one frame, so this is one card's size.
        this.cardWidth = CardTableView.cardSprites.getWidth();
        this.cardHeight = CardTableView.cardSprites.getHeight();
        this.touchX = -1;
        this.touchY = -1;
    }
    
    public final Rect getContentRect(Widget widget)
    {
        return new Rect(widget.bounds);
    }
    
    // Returns the index of the slot under the given point, or -1 if there is none.
    public final int hitTest(final int x, final int y)
    {
        // Top row: slot 0 at slotX, slot 1 one card plus gapWidth to its right, and slots 2-5 the
        // foundations. Example: with slotX 2, cardWidth 20 and gapWidth 5, slot 1 spans x 27 to
        // 46, so x = 30 gives 1. A point in a gap between cards falls through to -1.
        if (y >= this.slotY && y < this.slotY + this.cardHeight)
        {
            if (x >= this.slotX && x < this.slotX + this.cardWidth)
            {
                return 0;
            }
            if (x >= this.slotX + this.cardWidth + this.gapWidth && x < this.slotX + this.cardWidth + this.gapWidth + this.cardWidth)
            {
                return 1;
            }
            for (int i = 0; i < 4; ++i)
            {
                if (x >= this.stackStartX + i * (this.cardWidth + this.stackSpacing) && x < this.stackStartX + i * (this.cardWidth + this.stackSpacing) + this.cardWidth)
                {
                    return i + 2;
                }
            }
        }
        else if (y >= this.fieldStartY)
        {
            // Below fieldStartY only x is checked, so any depth in a column returns that column's
            // slot 6-12. A y between the top row and fieldStartY gives -1.
            for (int j = 0; j < 7; ++j)
            {
                if (x >= this.fieldStartX + j * (this.cardWidth + this.fieldSpacing) && x < this.fieldStartX + j * (this.cardWidth + this.fieldSpacing) + this.cardWidth)
                {
                    return j + 6;
                }
            }
        }
        return -1;
    }
    
    /**
     * Passing -1, -1 makes stackX and stackY follow the cursor again.
     */
    public final void setTouch(int x, int y)
    {
        touchX = x;
        touchY = y;
    }
    
    /**
     * Draws the top card of each of the four foundations. An EMPTY foundation leaves the
     * background showing.
     */
    private void paintStack(final Graphics graphics, final Solitaire solitaire)
    {
        for (int i = 0; i < 4; ++i)
        {
            if (solitaire.foundations[i] != IntArrays.EMPTY)
            {
                CardTableView.cardSprites.setFrame(solitaire.foundations[i] - 1);
                CardTableView.cardSprites.setPosition(this.stackStartX + i * (this.cardWidth + this.stackSpacing), this.slotY);
                CardTableView.cardSprites.paint(graphics);
            }
        }
    }
    
    /**
     * Left edge for the held cards and the pointer. In cursor mode this is the cursor slot's x,
     * using the same spacing as hitTest, and any cursorPos above 5 is taken as column cursorPos -
     * 6. With a touch point, x is moved left by half a card so the card is centred on it.
     */
    private int stackX()
    {
        if (this.touchX == -1)
        {
            if (this.state.cursorPos == 0)
            {
                return this.slotX;
            }
            if (this.state.cursorPos == 1)
            {
                return this.slotX + this.cardWidth + this.gapWidth;
            }
            if (this.state.cursorPos >= 2 && this.state.cursorPos <= 5)
            {
                return this.stackStartX + (this.cardWidth + this.stackSpacing) * (this.state.cursorPos - 2);
            }
            return this.fieldStartX + (this.cardWidth + this.fieldSpacing) * (this.state.cursorPos - 6);
        }
        else
        {
            return this.touchX - this.cardWidth / 2;
        }
    }
    
    private int stackY()
    {
        // While cards are held, the pointer and the cards drop by one stackStep.
        final int offset = (IntArrays.countFilled(this.state.hand) == 0) ? 0 : this.stackStep;
        if (this.touchY == -1)
        {
            if (this.state.cursorPos >= 0 && this.state.cursorPos <= 5)
            {
                return this.slotY + offset;
            }
            // For a tableau cursor, y is built the way paint stacks the column: each leading
            // face-down entry (not EMPTY and <= 0) takes cardHeight / 10, and each face-up card
            // above the cursor takes stackStep. Example: cardHeight 40, 3 hidden, cursorDepth 2,
            // stackStep 12 and a held card give fieldStartY + 12 + 24 + 12. The loop stops at 19,
            // the column length.
            int hiddenCount = 0;
            for (int i = 0; i < 19 && this.state.tableau[this.state.cursorPos - 6][i] != IntArrays.EMPTY && this.state.tableau[this.state.cursorPos - 6][i] <= 0; ++i)
            {
                ++hiddenCount;
            }
            return this.fieldStartY + hiddenCount * (this.cardHeight / 10) + this.state.cursorDepth * this.stackStep + offset;
        }
        else
        {
            // Touch y is used as is, with no centring, unlike x.
            return this.touchY + offset;
        }
    }
    
    public final void paint(final Graphics graphics, final Rect clipRect, final Widget widget)
    {
        // The model is taken from the widget on every paint, so this view draws whichever model
        // the widget holds at that moment.
        this.state = ((BoardComponent)widget).gameModel;
        graphics.drawImage(CardTableView.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A won game shows only the foundations.
        if (this.state.isWon())
        {
            this.paintStack(graphics, this.state);
            return;
        }
        // On difficulty 1 the index of the first card the last turn flipped sets how many stock
        // entries are fanned out. On other difficulties they all share one x.
        final int spreadCount = (this.state.getDifficulty() == 1) ? this.state.getFirstTurned() : 0;
        // Slot 0 shows a card back while face-down stock remains; otherwise it shows modeX on
        // difficulty 2 and modeO on any other.
        if (this.state.hasFaceDownStock())
        {
            graphics.drawImage(CardTableView.cardBackImage, this.slotX, this.slotY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            graphics.drawImage((this.state.getDifficulty() == 2) ? CardTableView.modeXImage : CardTableView.modeOImage, this.slotX + this.cardWidth / 2, this.slotY + this.cardHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Stock is drawn from index 23 down to 0, so lower indices land on top. stockX moves right
        // by cardWidth / 5 before each drawn card whose index is below spreadCount. With
        // spreadCount 3 and cardWidth 20, those cards sit 4, 8 and 12 pixels right of slot 1.
        // EMPTY and non-positive entries are skipped.
        int stockX = this.slotX + this.cardWidth + this.gapWidth;
        for (int index = 23; index >= 0; --index)
        {
            if (this.state.stock[index] != IntArrays.EMPTY && this.state.stock[index] > 0)
            {
                stockX += ((index < spreadCount) ? (this.cardWidth / 5) : 0);
                CardTableView.cardSprites.setFrame(this.state.stock[index] - 1);
                CardTableView.cardSprites.setPosition(stockX, this.slotY);
                CardTableView.cardSprites.paint(graphics);
            }
        }
        this.paintStack(graphics, this.state);
        // Each column has 19 entries. cardY advances only for non-EMPTY entries: stackStep for a
        // face-up card and cardHeight / 10 for a face-down one. stackY must use the same steps to
        // point at a card.
        for (int column = 0; column < 7; ++column)
        {
            for (int cardY = this.fieldStartY, row = 0; row < 19; ++row)
            {
                if (this.state.tableau[column][row] != IntArrays.EMPTY)
                {
                    if (this.state.tableau[column][row] > 0)
                    {
                        CardTableView.cardSprites.setFrame(this.state.tableau[column][row] - 1);
                        CardTableView.cardSprites.setPosition(this.fieldStartX + column * (this.cardWidth + this.fieldSpacing), cardY);
                        CardTableView.cardSprites.paint(graphics);
                        cardY += this.stackStep;
                    }
                    else
                    {
                        graphics.drawImage(CardTableView.cardBackImage, this.fieldStartX + column * (this.cardWidth + this.fieldSpacing), cardY, Graphics.TOP | Graphics.LEFT);
                        cardY += this.cardHeight / 10;
                    }
                }
            }
        }
        // Held cards are drawn after the table so they cover it, each one stackStep below the one
        // before it, starting from stackY.
        for (int index = 0; index < 19; ++index)
        {
            if (this.state.hand[index] != IntArrays.EMPTY)
            {
                CardTableView.cardSprites.setFrame(this.state.hand[index] - 1);
                CardTableView.cardSprites.setPosition(this.stackX(), this.stackY() + index * this.stackStep);
                CardTableView.cardSprites.paint(graphics);
            }
        }
        // Pointer frame 0 is used when the hand is empty and frame 1 when holding cards. It is
        // drawn last so it sits on top.
        CardTableView.handSprite.setFrame((IntArrays.countFilled(this.state.hand) == 0) ? 0 : 1);
        CardTableView.handSprite.setPosition(this.stackX(), this.stackY());
        CardTableView.handSprite.paint(graphics);
    }
    
    public final Rect getInsets(Widget widget)
    {
        return new Rect(0, 0, 0, 0);
    }
}
